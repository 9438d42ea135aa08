/*
 * Mutable holder for one record of eight String values, set either through the eight-argument
 * constructor or individual setters and read back through getters, with no parsing or checks.
 */
package com.cydafen.onthego.dto;

public class OfflineFormsDto {

    /**
     * Package-private, so classes in the same package can read and write these directly, bypassing
     * the setters; each starts as null.
     */
    String mApplication, mBusiness, mFileName, mForm, mLocation, mOrganization, mUrl;
    /**
     * Starts as an empty string, so an object made with the no-arg constructor returns "" rather
     * than null from getmDateTime.
     */
    String mDateTime = "";

    public OfflineFormsDto() {
    }

    /**
     * Parameters arrive in a different order from the field declaration, organization first and
     * time last; passing null for time replaces the empty-string default with null.
     */
    public OfflineFormsDto(String organization, String application, String location, String business, String fileName, String form, String url, String time) {
        mOrganization = organization;
        mApplication = application;
        mLocation = location;
        mBusiness = business;
        mFileName = fileName;
        mForm = form;
        mUrl = url;
        mDateTime = time;
    }

    public String getmOrganization() {
        return mOrganization;
    }

    public void setmOrganization(String mOrganization) {
        this.mOrganization = mOrganization;
    }

    public String getmApplication() {
        return mApplication;
    }

    public void setmApplication(String mApplication) {
        this.mApplication = mApplication;
    }

    public String getmLocation() {
        return mLocation;
    }

    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public String getmBusiness() {
        return mBusiness;
    }

    public void setmBusiness(String mBusiness) {
        this.mBusiness = mBusiness;
    }

    public String getmFileName() {
        return mFileName;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getmForm() {
        return mForm;
    }

    public void setmForm(String mForm) {
        this.mForm = mForm;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmDateTime() {
        return mDateTime;
    }

    public void setmDateTime(String mDateTime) {
        this.mDateTime = mDateTime;
    }
}
