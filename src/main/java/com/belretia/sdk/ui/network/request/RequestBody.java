/*
 * Pairs a payload with its RequestBodyType; for JSON, a non-empty String is parsed into a
 * JSONObject once, at construction.
 */
package com.belretia.sdk.ui.network.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request Body class
 */
public class RequestBody {
    private final RequestBodyType requestBodyType;
    private final Object body;

    public RequestBody(RequestBodyType requestBodyType, Object object) {
        this.requestBodyType = requestBodyType;
        Object temp  = object;
        if (requestBodyType == RequestBodyType.JSON && object instanceof String) {
            if (!TextUtils.isEmpty(object.toString())) {
                // Convert to JSON
                try {
                    temp = new JSONObject(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        this.body = temp;
    }

    public Object getBody() {
        return body;
    }

    public RequestBodyType getRequestBodyType() {
        return requestBodyType;
    }
}
