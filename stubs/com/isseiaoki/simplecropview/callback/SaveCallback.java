package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

/**
 * Stand-in for SimpleCropView's save callback (com.isseiaoki:simplecropview, not served by any
 * reachable registry): gets the uri the cropped image was written to, or an error.
 */
public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError();
}
