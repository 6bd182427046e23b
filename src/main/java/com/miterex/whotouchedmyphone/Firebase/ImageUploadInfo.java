package com.miterex.whotouchedmyphone.Firebase;

/**
 * One app entry read from the database. DataSnapshot.getValue fills the fields whose names match
 * the child's keys, so the field names must stay as they are.
 */
public class ImageUploadInfo {

    private String imageName;
    private String imageURL;
    private String appURL;

    public ImageUploadInfo() {
    }

    public String getImageName() {
        return imageName;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getAppURL() {
        return appURL;
    }
}
