package com.belretia.sdk.network.request;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GSON Based Request
 *
 * @param <T> type of the parsed response
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * Each constructor sets exactly one of clazz and type and leaves the other null, and parsing
     * checks clazz first.
     */
    private static final String TAG = GsonRequest.class.getSimpleName();
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Type type;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;
    private final String bodyContentResponseType;
    private final String mRequestBody;

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param url                     URL of the request to make
     * @param clazz                   Relevant class object, for Gson's reflection
     * @param method                  HTTP method of the request
     * @param headers                 Map of request headers
     * @param params                  Map of request params
     * @param bodyContentResponseType content type of the request body
     * @param listener                listener for the parsed response
     * @param errorListener           listener for errors
     * @param body                    raw request body, used instead of params when set
     */
    public GsonRequest(String url, Class<T> clazz, int method,
                       Map<String, String> headers, Map<String, String> params,
                       String bodyContentResponseType, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, String body) {
        // Class-based variant for non-generic results. Type stays null.
        super(method, url, errorListener);
        Log.i(TAG, TAG + ".GsonRequest(): class = " + clazz + ", " + url);
        type = null;
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.params = params;
        this.bodyContentResponseType = bodyContentResponseType;
        this.mRequestBody = body;
    }

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param url                     URL of the request to make
     * @param type                    Relevant type, for Gson's reflection
     * @param method                  HTTP method of the request
     * @param headers                 Map of request headers
     * @param params                  Map of request params
     * @param bodyContentResponseType content type of the request body
     * @param listener                listener for the parsed response
     * @param errorListener           listener for errors
     * @param body                    raw request body, used instead of params when set
     */
    public GsonRequest(String url, Type type, int method,
                       Map<String, String> headers, Map<String, String> params,
                       String bodyContentResponseType, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, String body) {
        // Type-based variant for generic results such as lists, which a Class cannot describe.
        // Clazz stays null.
        super(method, url, errorListener);
        Log.i(TAG, TAG + ".GsonRequest(): type = " + type + ", " + url);
        this.type = type;
        clazz = null;
        this.headers = headers;
        this.listener = listener;
        this.params = params;
        this.bodyContentResponseType = bodyContentResponseType;
        mRequestBody = body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Only header names are logged, values may carry credentials
        Log.i(TAG, TAG + ".getHeaders(): headers = " + (headers != null ? headers.keySet() : null));
        // A non-null map replaces Volley's default headers entirely rather than adding to them.
        return (headers != null) ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        Log.i(TAG, TAG + ".deliverResponse(): response = " + response);
        // The listener must be non-null, or delivery throws here.
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Log.i(TAG, TAG + ".parseNetworkResponse(): for " + super.getUrl());
        Log.i(TAG, TAG + ".parseNetworkResponse(): response = " + response);
        Map<String, String> responseHeaders = response.headers;
        if (responseHeaders != null) {
            Log.i(TAG, TAG + ".parseNetworkResponse(): total responseHeaders = " + responseHeaders.size() + " =>");
            for (String key : responseHeaders.keySet()) {
                Log.i(TAG, TAG + ".parseNetworkResponse(): Header = " + key);
            }
        }

        try {
            // The charset comes from the Content-Type header. Volley falls back to ISO-8859-1 when
            // the header names none.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Log.i(TAG, TAG + ".parseNetworkResponse(): json length = " + json.length());
            if (clazz != null) {
                // The cache entry is built from the response headers, so Volley's cache honours
                // the server's caching directives.
                return Response.success(gson.fromJson(json, clazz),
                        HttpHeaderParser.parseCacheHeaders(response));
            } else if (type != null) {
                return Response.success(gson.fromJson(json, type),
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            // Every failure, including Gson mapping errors, becomes a ParseError and reaches the
            // error listener.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Log.i(TAG, TAG + ".getParams(): params = " + (params != null ? params.keySet() : null));
        // A non-null map replaces the default empty map.
        return (params != null) ? params : super.getParams();
    }

    @Override
    public String getBodyContentType() {
        Log.i(TAG, TAG + ".getBodyContentType(): bodyContentResponseType = "
                + bodyContentResponseType);

        // Without an explicit type, Volley's form-urlencoded UTF-8 content type is sent.
        return (bodyContentResponseType != null) ? bodyContentResponseType
                : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        Log.i(TAG, TAG + ".getBody(): mRequestBody set = " + (mRequestBody != null)
                + ", params = " + (params != null ? params.keySet() : null));
        String body = "";
        try {
            // A raw body takes precedence over params, and it is always encoded as UTF-8 whatever
            // the content type says.
            if (mRequestBody != null) {
                return mRequestBody.getBytes("utf-8");
            } else {
                if (params == null) {
                    // With neither a raw body nor params, no body is sent.
                    return null;
                }

                // Every pair is url-encoded and gets a leading '&' in map iteration order, so
                // {a=1, b=x&y} becomes "&a=1&b=x%26y". Empty params give an empty array, not null.
                for (String key : params.keySet()) {
                    String parm = URLEncoder.encode(key, "utf-8") + "=" + URLEncoder.encode(String.valueOf(params.get(key)), "utf-8");
                    body += "&" + parm;
                }

                Log.i(TAG, TAG + ".getBody(): param body length = " + body.length());
                return body.getBytes("utf-8");
            }
        } catch (UnsupportedEncodingException uee) {
            // Java guarantees UTF-8 support, so this branch is not expected to run.
            VolleyLog.wtf(
                    "Unsupported Encoding while trying to get the bytes of %s using %s",
                    mRequestBody, "utf-8");
            return null;
        }
    }

}
