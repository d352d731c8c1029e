/*
 * Adapts an ApiError to the ResponseCallback error path by resolving its message against a
 * Context.
 */
package com.gardaria.android.net.http;

import android.content.Context;

public abstract class ContextLoader<T> implements ResponseCallback<T> {

    public void load(final ApiError error, final Context context) {
        onErrorCode(error.getMessage(context), error.code);
    }

}
