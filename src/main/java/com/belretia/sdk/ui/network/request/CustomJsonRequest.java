/*
 * Sends a Volley request whose body, headers, params and Content-Type come from constructor
 * arguments, and parses the reply into a JSONObject. Volley calls the overrides while performing
 * the request: getHeaders, getBodyContentType and getBody shape what is sent, each falling back to
 * the Volley default when its field is null. parseNetworkResponse then turns the raw bytes into a
 * Response, and Volley hands its value to deliverResponse and so to the listener. Most steps are
 * also written to PPLogger for debugging.
 */
package com.belretia.sdk.ui.network.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.belretia.sdk.ui.utils.PPLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom defined JsonRequest class to set the query params via {@link #getParams()}, the request headers via
 * {@link #getHeaders()} and the request body via {@link #getBody()}. Also, various debug messages are added.
 */
public class CustomJsonRequest extends Request<JSONObject> {
    private static final String TAG = "JsonRequest";
    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;

    /**
     * Raw request body; when non-null it wins over params in getBody and is sent as UTF-8 bytes.
     */
    private final String mRequestBody;
    /**
     * Returned by getBodyContentType, which Volley sends as the request's Content-Type; null keeps
     * Volley's default.
     */
    private final String bodyContentResponseType;
    private final Map<String, String> headers;

    /**
     * Any map or string argument may be null; each null selects the superclass behavior in the
     * matching getter rather than an empty value.
     */
    public CustomJsonRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> reponseListener,
                             Response.ErrorListener errorListener, String mRequestBody, Map<String, String> headers, String bodyContentResponseType) {
        super(method, url, errorListener);
        PPLogger.getInstance().d("%sURL : %s",TAG, url);
        this.listener = reponseListener;
        this.params = params;
        this.mRequestBody = mRequestBody;
        this.headers = headers;
        this.bodyContentResponseType = bodyContentResponseType;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if(this.params == null) {
            return super.getParams();
        }

        PPLogger.getInstance().d("%s.getParams(): = %s",TAG, this.params);
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        PPLogger.getInstance().d("%s.parseNetworkResponse(): for %s",TAG, super.getUrl());
        printHeaders(response);
        try {
            // The charset comes from the response Content-Type header; Volley's HttpHeaderParser
            // falls back to ISO-8859-1 when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // An empty body, such as a 204 reply, succeeds with a null JSONObject, so the listener
            // must accept null.
            if(TextUtils.isEmpty(jsonString)) {
                PPLogger.getInstance().d("%s.parseNetworkResponse(): json EMPTY",TAG);
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }

            PPLogger.getInstance().json(jsonString);
            // Only a JSON object parses here; a top-level array such as "[1,2]" throws
            // JSONException and becomes a ParseError for the error listener.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /** Prints the response headers */
    private void printHeaders(final NetworkResponse response) {
        // Raw map from the response; each entry becomes one "Header = name:value" line under a
        // count line, and all of it is logged as one message.
        final Map headers =  response.headers;
        if(headers != null) {
            final StringBuilder sb = new StringBuilder(TAG);
            sb.append(".respHeaders(): Total responseHeaders = ");
            sb.append(headers.size());
            sb.append('\n');
            final Set<String> keys = headers.keySet();
            String key;
            for(final Iterator<String> it = keys.iterator(); it.hasNext();) {
                key = it.next();
                sb.append("Header = ").append(key).append(':').append(headers.get(key)).append('\n');
            }

            PPLogger.getInstance().d(sb.toString());
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        if (this.bodyContentResponseType == null) {
            return super.getBodyContentType();
        }

        PPLogger.getInstance().d("%s.getBodyContentType(): %s", TAG, this.bodyContentResponseType);
        return this.bodyContentResponseType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (this.headers == null) {
            return super.getHeaders();
        }
        PPLogger.getInstance().d("%s.reqHeaders: %s", TAG, this.headers);
        return headers;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Precedence is mRequestBody, then params as a form-encoded string, then null, which
        // Volley treats as no body.
        try {
            if (mRequestBody != null) {
                PPLogger.getInstance().d("%s.getBody(): %s", TAG, this.mRequestBody);
                return mRequestBody.getBytes("utf-8");
            } else if(this.params != null) {
                // url encoded form params are set
                String body = "";
                Set<String> set = this.params.keySet();
                for(String k: set) {
                    // Each pair is url-encoded and appended with a leading '&' in the map's
                    // iteration order, e.g. {a=1, b=x&y} gives "&a=1&b=x%26y".
                    body += "&" + URLEncoder.encode(k, "utf-8") + "=" + URLEncoder.encode(String.valueOf(this.params.get(k)), "utf-8");
                }
                PPLogger.getInstance().d("%s.getBody(): %s", TAG, body);
                return body.getBytes("utf-8");
            }
        } catch (UnsupportedEncodingException uee) {
            // The encoding failure is only logged; control falls through to the null return below.
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    this.mRequestBody, "utf-8");
        }

        PPLogger.getInstance().w("%s.getBody(): NULL for %s", TAG, super.getUrl());
        return null;
    }
}
