/*
 * Holds the file path of one gallery image, fixed at construction.
 */
package com.miterex.whotouchedmyphone.fragments.gallery;

public class GalleryCell {

    private final String filePath;

    public GalleryCell(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
