/*
 * Declares two ways to load an image file path into an ImageView.
 */
package com.miterex.whotouchedmyphone.fragments.imageviewer;

import android.widget.ImageView;

interface IImageViewer {

    void setImagePreview(String path, ImageView imageView);

    void setImageFullScreen(String path, ImageView imageView);
}
