package com.citruspay.graphics;

import android.graphics.Bitmap;

/**
 * Stand-in for the logo downloader (com.citruspay.graphics), which is not served: gets a logo, or
 * a fallback one when the logo could not be had.
 */
public interface BitmapCallBack {
    void onBitmapReceived(Bitmap bitmap);

    void onBitmapFailed(Bitmap bitmap);
}
