/*
 * Volley StringRequest variant that lets the caller supply request headers, params, a ready-made
 * byte body and the Content-Type. Each override returns the caller's value when set and the
 * StringRequest default when null, while response parsing and delivery to the listener stay with
 * StringRequest.
 */
package com.belretia.sdk.ui.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.belretia.sdk.ui.utils.PPLogger;

import java.util.Map;

public class CustomStringRequest extends StringRequest {
    private static final String TAG = "StringRequest";

    private final String bodyContentResponseType;
    private final Map<String, String> headers;
    /**
     * Sent exactly as given; the constructor stores the array reference and nothing re-encodes it.
     */
    private final byte[] body;
    private Map<String, String> params;

    public CustomStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
                               Map<String, String> params, byte[] body, Map<String, String> headers, String bodyContentResponseType) {
        super(method, url, listener, errorListener);
        PPLogger.getInstance().d("%s :URL : %s", TAG, url);
        this.params = params;
        this.body = body;
        this.headers = headers;
        this.bodyContentResponseType = bodyContentResponseType;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if(this.params == null) {
            return super.getParams();
        }

        PPLogger.getInstance().d("%s.getParams(): = %s", TAG, this.params);
        return params;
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
        PPLogger.getInstance().d("%s.getBody(): body = %s", TAG, this.body);
        // With no explicit body, Volley's Request.getBody form-encodes the map from getParams, so
        // params reach the wire only on this path.
        return this.body != null ? this.body : super.getBody();
    }
}
