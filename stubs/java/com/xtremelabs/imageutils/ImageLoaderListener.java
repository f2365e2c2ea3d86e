// Replacement for the image utils library (not served): told when a load with a listener ends.
package com.xtremelabs.imageutils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoaderListener {
    void onImageAvailable(ImageView imageView, Bitmap bitmap, ImageReturnedFrom imageReturnedFrom);

    void onImageLoadError(String errorMessage);
}
