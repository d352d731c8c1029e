package com.gardaria.android.browse.api;

import com.gardaria.android.net.http.ResponseCallback;

/**
 * Adapter implementation of default {@link ResponseCallback} so that subclasses can implement only required methods.
 */
public abstract class AbstractCallback<T> implements ResponseCallback<T> {

    /**
     * Errors are ignored by default; subclasses that must report them override this.
     */
    @Override
    public void onError(final String message) {
        // no-op, override if needed
    }

}
