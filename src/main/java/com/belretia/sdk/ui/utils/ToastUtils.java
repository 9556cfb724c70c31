package com.belretia.sdk.ui.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message as a toast. A message flagged as an error is written to the log as well.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void showLong(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG, false);
    }

    public static void showLong(Context context, String message, boolean isError) {
        show(context, message, Toast.LENGTH_LONG, isError);
    }

    public static void showShort(Context context, String message, boolean isError) {
        show(context, message, Toast.LENGTH_SHORT, isError);
    }

    private static void show(Context context, String message, int duration, boolean isError) {
        if (isError) {
            PPLogger.getInstance().e("Error shown", message);
        }
        Toast.makeText(context, message, duration).show();
    }
}
