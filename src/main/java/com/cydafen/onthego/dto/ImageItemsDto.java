package com.cydafen.onthego.dto;

/**
 * One attachment of an action log item: its name, its path or uri, and the PHOTO_ATTACH key.
 */
public class ImageItemsDto {
    private String imageName;
    private String imagePath;
    private String timestamp;

    public ImageItemsDto() {
    }

    public ImageItemsDto(String imageName, String imagePath, String timestamp) {
        this.imageName = imageName;
        this.imagePath = imagePath;
        this.timestamp = timestamp;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
