package com.gardaria.android.loaders;

import android.os.Handler;
import android.os.Message;

import com.gardaria.android.paging.DataSource;

/**
 * Forwards request status messages to a callback, keyed on msg.what. Codes 0 and 1 go to
 * callback.b. Code 2 calls loader.cancel(), which in the remote loaders cancels their current
 * task. Any other code is dropped.
 */
public class LoaderHandler<T> extends Handler {
    private DataSource<T> loader;
    private org.jdeferred.Deferred<T, Message, Double> callback;

    /**
     * Creates a handler that forwards request status messages to a callback.
     * @param loader The loader for this load, cancelled when the request is cancelled.
     * @param callback The callback that is rejected with the status messages reaching this handler.
     */
    public LoaderHandler(DataSource<T> loader, org.jdeferred.Deferred<T, Message, Double> callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
            case 1:
                callback.reject(msg);
                break;

            case 2:
                /*
                 * A cancelled network task cancels the loader instead of
                 * rejecting the callback.
                 */
                loader.cancel();
                break;
        }
    }
}
