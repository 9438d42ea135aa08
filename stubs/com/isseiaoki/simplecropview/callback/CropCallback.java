package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/**
 * Stand-in for simplecropview's crop callback (the library is served by no registry): told the
 * cropped bitmap, or that cropping failed. Written from PhotoPreviewActivity's use.
 */
public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError();
}
