package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

/**
 * Stand-in for simplecropview's save callback (the library is served by no registry): told where
 * the cropped image was written, or that writing failed. Written from PhotoPreviewActivity's use.
 */
public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError();
}
