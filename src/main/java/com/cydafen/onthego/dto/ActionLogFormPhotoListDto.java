package com.cydafen.onthego.dto;

/**
 * One PHOTO_ATTACH row of an action log item, as FileWriteThread packs it for upload.
 */
public class ActionLogFormPhotoListDto {
    private final String timestamp;
    private final String imagePath;
    private final String imageName;

    public ActionLogFormPhotoListDto(String timestamp, String imagePath, String imageName) {
        this.timestamp = timestamp;
        this.imagePath = imagePath;
        this.imageName = imageName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageName() {
        return imageName;
    }
}
