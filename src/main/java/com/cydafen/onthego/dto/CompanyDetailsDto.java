/*
 * Mutable holder for twelve String settings values, filled either through the eleven-argument
 * constructor or one setter at a time and read back through matching getters. No value is parsed
 * or checked here, so mode and flag fields are stored as raw text and any interpretation happens
 * in the code that reads them.
 */
package com.cydafen.onthego.dto;

public class CompanyDetailsDto {

    /**
     * Every field defaults to null, and the no-arg constructor leaves all twelve that way.
     */
    private String mCompanyName, mAccessCode, mInternetMode, mInternetUrl, mOfflineMode, mFastForward, mCategoryLock,
            mInternetOnly, mFastForwardText, mAttachments, mHideMenusItems, mBusinessId;

    public CompanyDetailsDto() {
    }

    /**
     * Takes eleven values and never touches mBusinessId, so an object built here still returns
     * null from getmBusinessId until setmBusinessId is called; argument order matches the field
     * declaration order up to mHideMenusItems.
     */
    public CompanyDetailsDto(String mCompanyName, String mAccessCode, String mInternetMode, String mInternetUrl,
                             String mOfflineMode, String mFastForward, String mCategoryLock, String mInternetOnly,
                             String mFastForwardText, String mAttachments, String mHideMenusItems) {

        this.mCompanyName = mCompanyName;
        this.mAccessCode = mAccessCode;
        this.mInternetMode = mInternetMode;
        this.mInternetUrl = mInternetUrl;
        this.mOfflineMode = mOfflineMode;
        this.mFastForward = mFastForward;
        this.mCategoryLock = mCategoryLock;
        this.mInternetOnly = mInternetOnly;
        this.mFastForwardText = mFastForwardText;
        this.mAttachments = mAttachments;
        this.mHideMenusItems = mHideMenusItems;
    }

    public String getmHideMenusItems() {
        return mHideMenusItems;
    }

    public void setmHideMenusItems(String mHideMenusItems) {
        this.mHideMenusItems = mHideMenusItems;
    }

    public String getmFastForwardText() {
        return mFastForwardText;
    }

    public void setmFastForwardText(String mFastForwardText) {
        this.mFastForwardText = mFastForwardText;
    }

    public String getmCompanyName() {
        return mCompanyName;
    }

    public void setmCompanyName(String mCompanyName) {
        this.mCompanyName = mCompanyName;
    }

    public String getmAccessCode() {
        return mAccessCode;
    }

    /**
     * Only setmBusinessId assigns this field, so the result is null for any instance where that
     * setter was not called.
     */
    public String getmBusinessId() {
        return mBusinessId;
    }

    public void setmBusinessId(String mBusinessId) {
        this.mBusinessId = mBusinessId;
    }

    public void setmAccessCode(String mAccessCode) {
        this.mAccessCode = mAccessCode;
    }

    /**
     * Stored exactly as given; nothing here checks that it forms a valid URL.
     */
    public String getmInternetUrl() {
        return mInternetUrl;
    }

    public void setmInternetUrl(String mInternetUrl) {
        this.mInternetUrl = mInternetUrl;
    }

    /**
     * Held as a String rather than a boolean, so any comparison against it is done by the reader
     * on the raw text.
     */
    public String getmInternetMode() {
        return mInternetMode;
    }

    public void setmInternetMode(String mInternetMode) {
        this.mInternetMode = mInternetMode;
    }

    public String getmOfflineMode() {
        return mOfflineMode;
    }

    public void setmOfflineMode(String mOfflineMode) {
        this.mOfflineMode = mOfflineMode;
    }

    public String getmFastForward() {
        return mFastForward;
    }

    public void setmFastForward(String mFastForward) {
        this.mFastForward = mFastForward;
    }

    public String getmCategoryLock() {
        return mCategoryLock;
    }

    public void setmCategoryLock(String mCategoryLock) {
        this.mCategoryLock = mCategoryLock;
    }

    public String getmInternetOnly() {
        return mInternetOnly;
    }

    public void setmInternetOnly(String mInternetOnly) {
        this.mInternetOnly = mInternetOnly;
    }

    public String getmAttachments() {
        return mAttachments;
    }

    public void setmAttachments(String mAttachments) {
        this.mAttachments = mAttachments;
    }
}
