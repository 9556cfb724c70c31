package com.belretia.sdk.network.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.belretia.mobile.Environment;
import com.belretia.sdk.Callback;
import com.belretia.sdk.classes.StructResponsePOJO;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * The one Volley queue of the core: runs each ApiRequest and hands its parsed JSON answer, or the
 * server's error message, to a Callback. Answers arrive on the main thread.
 */
public class ApiExecutor {

    private static ApiExecutor mInstance = null;
    private final RequestQueue requestQueue;

    private ApiExecutor(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized ApiExecutor getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ApiExecutor(context);
        }
        return mInstance;
    }

    /**
     * The backend's base URL for an environment: the system property
     * "belretia.url.&lt;environment in lower case&gt;", by default the local stand-in.
     */
    public static String baseUrl(Environment environment) {
        return System.getProperty("belretia.url." + environment.name().toLowerCase(Locale.US),
                "http://127.0.0.1:8642");
    }

    /**
     * Runs the request; its JSON answer is read as type. A failure gives a CitrusError with the
     * server's error_description, else the HTTP status, else Volley's message.
     */
    public <T> void execute(ApiRequest apiRequest, Type type, final Callback<T> callback) {
        Request<T> request = new GsonRequest<T>(apiRequest.url, type, apiRequest.method, apiRequest.headers,
                apiRequest.params, apiRequest.body != null ? "application/json; charset=utf-8" : null,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        callback.success(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.error(new CitrusError(getMessage(error), CitrusResponse.Status.FAILED));
                    }
                }, apiRequest.body);
        // Balances and lists change, so no answer is taken from Volley's cache.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Runs a request built by a client and reads its answer as a StructResponsePOJO.
     */
    public void executeCustomObjectApi(Object client, ApiRequest apiRequest, Callback<StructResponsePOJO> callback) {
        execute(apiRequest, StructResponsePOJO.class, callback);
    }

    /**
     * Cancels every request still queued or running; their callbacks are not called.
     */
    public void cancelAllApiRequests() {
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    private static String getMessage(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                JsonObject body = new JsonParser().parse(new String(error.networkResponse.data, "UTF-8")).getAsJsonObject();
                return body.get("error_description").getAsString();
            } catch (Exception e) {
                return "Request failed with status " + error.networkResponse.statusCode;
            }
        }
        return error.getMessage() != null ? error.getMessage() : error.toString();
    }
}
