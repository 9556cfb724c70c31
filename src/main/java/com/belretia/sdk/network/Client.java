package com.belretia.sdk.network;

import android.content.Context;

import com.belretia.mobile.Environment;
import com.belretia.sdk.Callback;
import com.belretia.sdk.network.request.ApiExecutor;
import com.belretia.sdk.network.request.ApiRequest;

import java.lang.reflect.Type;

/**
 * What every backend client has: its context and environment, and the building and sending of
 * a request.
 */
abstract class Client {

    final Context context;
    final Environment environment;

    Client(Context context, Environment environment) {
        this.context = context;
        this.environment = environment;
    }

    ApiRequest request(int method, String path) {
        return new ApiRequest(method, environment, path);
    }

    <T> void send(ApiRequest request, Type type, Callback<T> callback) {
        ApiExecutor.getInstance(context).execute(request, type, callback);
    }
}
