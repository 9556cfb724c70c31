package com.belretia.sdk.network;

import com.belretia.sdk.Callback;
import com.belretia.sdk.response.CitrusError;

/**
 * A step whose answer the client turns into the caller's result; an error goes straight to the
 * caller.
 */
abstract class ChainedCallback<A, T> implements Callback<A> {

    final Callback<T> callback;

    ChainedCallback(Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void error(CitrusError error) {
        callback.error(error);
    }
}
