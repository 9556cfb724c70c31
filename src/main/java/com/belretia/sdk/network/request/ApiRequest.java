package com.belretia.sdk.network.request;

import android.net.Uri;

import com.belretia.mobile.Environment;
import com.belretia.sdk.classes.AccessToken;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One backend call for ApiExecutor: the HTTP method, the URL under the environment's base URL,
 * headers, and either form params or a JSON body.
 */
public class ApiRequest {

    final int method;
    String url;
    final Map<String, String> headers = new HashMap<>();
    Map<String, String> params;
    String body;

    public ApiRequest(int method, Environment environment, String path) {
        this(method, ApiExecutor.baseUrl(environment) + path);
    }

    public ApiRequest(int method, String url) {
        this.method = method;
        this.url = url;
    }

    /**
     * Appends a url-encoded query parameter; a null value is left out.
     */
    public ApiRequest query(String name, String value) {
        if (value != null) {
            url += (url.contains("?") ? "&" : "?") + name + "=" + Uri.encode(value);
        }
        return this;
    }

    /**
     * Sends the token as "Authorization: Bearer ...".
     */
    public ApiRequest auth(AccessToken accessToken) {
        return header("Authorization", accessToken.getHeaderAccessToken());
    }

    public ApiRequest header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /**
     * Adds a form param; GsonRequest url-encodes it.
     */
    public ApiRequest param(String name, String value) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(name, value);
        return this;
    }

    /**
     * A JSON object body from names and values, e.g. fields("email", email, "amount", amount); null
     * values are left out.
     */
    public ApiRequest fields(Object... namesAndValues) {
        Map<Object, Object> fields = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return json(fields);
    }

    /**
     * The JSON body: a String is sent as it is, anything else as its Gson JSON.
     */
    public ApiRequest json(Object body) {
        this.body = body instanceof String ? (String) body : new Gson().toJson(body);
        return this;
    }
}
