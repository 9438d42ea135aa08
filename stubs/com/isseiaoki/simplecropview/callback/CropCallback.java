package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/**
 * Stand-in for SimpleCropView's crop callback (com.isseiaoki:simplecropview, not served by any
 * reachable registry): gets the cropped bitmap, or an error.
 */
public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError();
}
