/*
 * Sends the SDK's log output to android.util.Log under one fixed tag, through a single shared
 * instance. d, i and w pass their text through String.format only when arguments follow, and the
 * error overloads never format. json pretty-prints JSON objects and arrays before logging them at
 * debug level.
 */
package com.belretia.sdk.ui.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's logger over android.util.Log. Messages are String.format patterns when arguments follow.
 */
public class PPLogger {

    private static final String TAG = "BelretiaSDK";
    private static final PPLogger INSTANCE = new PPLogger();

    private PPLogger() {
    }

    public static PPLogger getInstance() {
        return INSTANCE;
    }

    private static String format(String message, Object... args) {
        // With no arguments the pattern is returned untouched, so "100% done" logs as written
        // instead of making String.format throw.
        return args.length == 0 ? message : String.format(message, args);
    }

    public void d(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public void i(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public void w(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public void e(String message) {
        Log.e(TAG, message);
    }

    /**
     * The first argument becomes a prefix of the message text; the log tag is still TAG.
     */
    public void e(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }

    /**
     * Logs a JSON text indented; text that is neither an object nor an array is logged as it is.
     */
    public void json(String json) {
        // A null argument throws NullPointerException here.
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                text = new JSONObject(text).toString(2);
            } else if (text.startsWith("[")) {
                text = new JSONArray(text).toString(2);
            }
        } catch (JSONException e) {
            // After a parse failure the trimmed text is still logged below, unindented.
            Log.w(TAG, "Invalid JSON: " + e.getMessage());
        }
        Log.d(TAG, text);
    }
}
