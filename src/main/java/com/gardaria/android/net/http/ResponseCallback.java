/*
 * Callback contract for API calls: a result, a text error, an error with its ApiError code, or a
 * plain completion.
 */
package com.gardaria.android.net.http;

public interface ResponseCallback<T> {
    void onSuccess(T model);
    void onError(String msg);
    void onErrorCode(String msg, int code);
    void onComplete();
}
