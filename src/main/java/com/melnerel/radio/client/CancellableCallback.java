/*
 * Puts Retrofit's success and failure callbacks behind a cancelled flag; subclasses implement
 * handleSuccess and handleFailure, and a caller can silence a request whose answer is no longer
 * wanted.
 */
package com.melnerel.radio.client;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A Retrofit callback that can be cancelled: after cancel() neither handler is called.
 */
public abstract class CancellableCallback<T> implements Callback<T> {

    /**
     * Never reset: once cancelled, a callback stays silent.
     */
    private boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void success(T t, Response response) {
        if (!cancelled) {
            handleSuccess(t, response);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        if (!cancelled) {
            handleFailure(error);
        }
    }

    protected abstract void handleSuccess(T t, Response response);

    protected abstract void handleFailure(RetrofitError error);
}
