/*
 * Unchecked exception with a message and, through the second constructor, an optional underlying
 * cause.
 */
package com.gardaria.android.exception;

public class AppRuntimeException extends RuntimeException {
    public AppRuntimeException(String detailMessage) {
        super(detailMessage);
    }

    public AppRuntimeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
