/*
 * Holds a request body with its type. For the JSON type, a non-empty String body is parsed into a
 * JSONObject once, at construction; any other body is kept as passed.
 */
package com.belretia.sdk.network.request;

import android.text.TextUtils;

import com.belretia.sdk.ui.network.request.RequestBodyType;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBody {

    private final Object body;
    private final RequestBodyType requestBodyType;

    public RequestBody(RequestBodyType requestBodyType, Object body) {
        this.requestBodyType = requestBodyType;
        Object parsedBody;
        if (requestBodyType == RequestBodyType.JSON && body instanceof String && !TextUtils.isEmpty(body.toString())) {
            try {
                parsedBody = new JSONObject(body.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                // Text that is not valid JSON is kept as the original String, so getBody may
                // return either a JSONObject or a String.
                parsedBody = body;
            }
        } else
            parsedBody = body;
        this.body = parsedBody;
    }

    public Object getBody() {
        return body;
    }

    public RequestBodyType getRequestBodyType() {
        return requestBodyType;
    }

}
