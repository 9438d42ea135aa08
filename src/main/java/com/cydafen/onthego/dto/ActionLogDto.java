/*
 * Mutable data holder for one record made of twelve String fields, an int state and a boolean
 * selection flag, filled through a no-arg or all-values constructor and paired getters and
 * setters. Nothing is parsed, validated or copied, so dates, priority, notify and the attachment
 * count stay as whatever text the caller supplied, and null is accepted everywhere.
 */
package com.cydafen.onthego.dto;

public class ActionLogDto {

    /**
     * All twelve text fields start as null when the no-arg constructor is used and stay null until
     * their setter is called.
     */
    private String mActionId, mActionRequired, mActionTaken, mCategory, mDateCompleted, mDateDue, mDateIdentified, mFFId, mNotify, mPriority, mTitle, mAttachmentCount;
    /**
     * Plain int, so it defaults to 0 rather than null when never set.
     */
    private int mState;

    /**
     * Not taken by either constructor; it starts false on every new instance and changes only
     * through setSetSelected.
     */
    private boolean setSelected = false;
    public ActionLogDto() {
    }
    /**
     * Parameter order does not follow the field order: state is passed as an int between priority
     * and title, so callers matching by position must put it eleventh of the thirteen arguments.
     */
    public ActionLogDto(String actionId, String actionRequired, String actionTaken, String category, String dateCompleted, String dateDue, String dateIdentified, String fFId, String notify, String priority, int state, String title, String attachmentCount) {
        mActionId = actionId;
        mActionRequired = actionRequired;
        mActionTaken = actionTaken;
        mCategory = category;
        mDateCompleted = dateCompleted;
        mDateDue = dateDue;
        mDateIdentified = dateIdentified;
        mFFId = fFId;
        mNotify = notify;
        mPriority = priority;
        mState = state;
        mTitle = title;
        mAttachmentCount = attachmentCount;
    }

    public String getmActionId() {
        return mActionId;
    }

    public void setmActionId(String mActionId) {
        this.mActionId = mActionId;
    }

    public String getmActionRequired() {
        return mActionRequired;
    }

    public void setmActionRequired(String mActionRequired) {
        this.mActionRequired = mActionRequired;
    }

    public String getmActionTaken() {
        return mActionTaken;
    }

    public void setmActionTaken(String mActionTaken) {
        this.mActionTaken = mActionTaken;
    }

    public String getmCategory() {
        return mCategory;
    }

    public void setmCategory(String mCategory) {
        this.mCategory = mCategory;
    }

    public String getmDateCompleted() {
        return mDateCompleted;
    }

    public void setmDateCompleted(String mDateCompleted) {
        this.mDateCompleted = mDateCompleted;
    }

    public String getmDateDue() {
        return mDateDue;
    }

    public void setmDateDue(String mDateDue) {
        this.mDateDue = mDateDue;
    }

    public String getmDateIdentified() {
        return mDateIdentified;
    }

    public void setmDateIdentified(String mDateIdentified) {
        this.mDateIdentified = mDateIdentified;
    }

    public String getmFFId() {
        return mFFId;
    }

    public void setmFFId(String mFFId) {
        this.mFFId = mFFId;
    }

    public String getmNotify() {
        return mNotify;
    }

    public void setmNotify(String mNotify) {
        this.mNotify = mNotify;
    }

    public String getmPriority() {
        return mPriority;
    }

    public void setmPriority(String mPriority) {
        this.mPriority = mPriority;
    }

    public int getmState() {
        return mState;
    }

    public void setmState(int mState) {
        this.mState = mState;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * Returned as text, so callers needing a number must parse it themselves and handle null or
     * non-numeric values.
     */
    public String getmAttachmentCount() {
        return mAttachmentCount;
    }

    public void setmAttachmentCount(String mAttachmentCount) {
        this.mAttachmentCount = mAttachmentCount;
    }

    public boolean isSetSelected() {
        return setSelected;
    }

    public void setSetSelected(boolean setSelected) {
        this.setSelected = setSelected;
    }
}
