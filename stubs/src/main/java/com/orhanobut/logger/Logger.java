package com.orhanobut.logger;

import android.util.Log;

/**
 * Stand-in for the com.orhanobut.logger library, which is not served: only the call the core
 * uses, written to android.util.Log.
 */
public final class Logger {

    private static final String TAG = "PRETTYLOGGER";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
