package com.miterex.whotouchedmyphone.fragments.imageviewer;

/**
 * Immutable path, file name and formatted date of one image shown in the viewer.
 */
public class ImageData {

    private final String filePath;
    private final String name;
    private final String date;

    public ImageData(String filePath, String name, String date) {
        this.filePath = filePath;
        this.name = name;
        this.date = date;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }
}
