package com.cydafen.onthego.dto;

/**
 * One stored push message: id, text, date ("dd-MMM-yyyy"), time ("hh:mm a") and read status
 * (1 unread, 0 read).
 */
public class NotificationItemsDto {

    private String notiId;
    private String notiMsg;
    private String notiDate;
    private String notiTime;
    private int notiStatus;

    public String getNotiId() {
        return notiId;
    }

    public void setNotiId(String notiId) {
        this.notiId = notiId;
    }

    public String getNotiMsg() {
        return notiMsg;
    }

    public void setNotiMsg(String notiMsg) {
        this.notiMsg = notiMsg;
    }

    public String getNotiDate() {
        return notiDate;
    }

    public void setNotiDate(String notiDate) {
        this.notiDate = notiDate;
    }

    public String getNotiTime() {
        return notiTime;
    }

    public void setNotiTime(String notiTime) {
        this.notiTime = notiTime;
    }

    public int getNotiStatus() {
        return notiStatus;
    }

    public void setNotiStatus(int notiStatus) {
        this.notiStatus = notiStatus;
    }
}
