package com.cydafen.onthego.dto;

/**
 * One row of OFFLINE_FILLED_FORM_DATA: the data of a form filled offline, waiting to be sent.
 */
public class OfflineFilledFormsDto {

    private String mDate, mFileName, mFormData;

    public OfflineFilledFormsDto(String date, String fileName, String formData) {
        mDate = date;
        mFileName = fileName;
        mFormData = formData;
    }

    public String getDate() {
        return mDate;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFormData() {
        return mFormData;
    }
}
