/*
 * Volley request that sends caller-supplied headers, params, body and Content-Type and converts
 * the JSON reply into a T with Gson. The two constructors pick the target: one stores a Class and
 * leaves the Type null, the other stores a Type and leaves the Class null, and
 * parseNetworkResponse checks them in that order. Sending follows fallbacks like those of the
 * other request classes in this package: each null field defers to Volley's default, and getBody
 * prefers the raw string over form-encoded params. Parse failures of any kind become a ParseError
 * for the error listener.
 */
package com.belretia.sdk.ui.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.belretia.sdk.ui.utils.PPLogger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GsonRequest<T> extends Request<T> {
    private static final String TAG = "GRequest";

    /**
     * One Gson instance per request, used only inside parseNetworkResponse.
     */
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    /**
     * Set only by the Type constructor; lets generic targets such as a list of items be parsed,
     * which a plain Class object cannot express.
     */
    private final Type type;
    private final Map<String, String> headers;
    private final Response.Listener<T> listener;
    private final Map<String, String> params;
    private final String bodyContentResponseType;

    private final String mRequestBody;

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param url URL of the request to make
     * @param clazz Relevant class object, for Gson's reflection
     * @param headers Map of request headers
     */
    public GsonRequest(String url, Class<T> clazz, int method, Map<String, String> headers, Map<String, String> params,
            String bodyContentResponseType, Response.Listener<T> listener, Response.ErrorListener errorListener, String mRequestBody) {
        // Class constructor: type stays null below, so parsing uses clazz.
        super(method, url, errorListener);
        PPLogger.getInstance().i("%s: URL = %s, class = %s", TAG, url, clazz);

        this.type = null;
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.params = params;
        this.bodyContentResponseType = bodyContentResponseType;

        this.mRequestBody = mRequestBody;
    }

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param url URL of the request to make
     * @param type Relevant type object, for Gson's reflection
     * @param headers Map of request headers
     */
    public GsonRequest(String url, Type type, int method, Map<String, String> headers, Map<String, String> params,
            String bodyContentResponseType, Response.Listener<T> listener, Response.ErrorListener errorListener, String mRequestBody) {
        // Type constructor: clazz stays null below, so parsing falls through to the type branch.
        super(method, url, errorListener);
        PPLogger.getInstance().i("%s: url = %s, type = %s ", TAG, url, type);

        this.type = type;
        this.clazz = null;
        this.headers = headers;
        this.listener = listener;
        this.params = params;
        this.bodyContentResponseType = bodyContentResponseType;

        this.mRequestBody = mRequestBody;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (this.headers == null) {
            return super.getHeaders();
        }
        PPLogger.getInstance().i("%s.reqHeaders: %s", TAG, this.headers);
        return headers;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        PPLogger.getInstance().i("%s.response: for %s", TAG, super.getUrl());
        printHeaders(response);
        try {
            // Same charset handling as the JSON request: the charset is taken from the response
            // Content-Type header.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            PPLogger.getInstance().i("%s.response: clazz = %s", TAG, clazz);
            PPLogger.getInstance().json(jsonString);

            // Gson maps JSON fields onto the target by name; an empty body yields a null result
            // rather than an error.
            if (clazz != null) {
                return Response.success(gson.fromJson(jsonString, clazz),
                        HttpHeaderParser.parseCacheHeaders(response));
            } else if (type != null) {
                return Response.success(gson.fromJson(jsonString, type),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            return null;
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (Exception ex) {
            // Catches any other exception thrown while Gson builds the object, so such failures
            // also reach the error listener as a ParseError.
            return Response.error(new ParseError(ex));
        }
    }

    /** Prints the response headers */
    private void printHeaders(final NetworkResponse response) {
        // Logs a count line followed by one "Header = name:value" line per response header, e.g.
        // "Header = Content-Type:application/json".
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

            PPLogger.getInstance().i(sb.toString());
        }
    }

    /**
     * Because getBody is overridden, the body is built from the params field directly rather than
     * by Volley from this method's result.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if(this.params == null) {
            return super.getParams();
        }

        PPLogger.getInstance().i("%s.getParams(): = %s",TAG, this.params);
        return this.params;
    }

    @Override
    public String getBodyContentType() {
        if (this.bodyContentResponseType == null) {
            return super.getBodyContentType();
        }

        PPLogger.getInstance().i("%s.getBodyContentType(): %s", TAG, this.bodyContentResponseType);
        return this.bodyContentResponseType;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // mRequestBody takes precedence; otherwise params are form-encoded as in the example
        // below; with neither, or on an encoding failure, null is returned and Volley sends no
        // body.
        try {
            if (mRequestBody != null) {
                PPLogger.getInstance().i("%s.getBody(): %s", TAG, this.mRequestBody);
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
                PPLogger.getInstance().i("%s.getBody(): %s", TAG, body);
                return body.getBytes("utf-8");
            }
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", this.mRequestBody, "utf-8");
        }

        PPLogger.getInstance().w("%s.getBody(): NULL for %s", TAG, super.getUrl());
        return null;
    }
}
