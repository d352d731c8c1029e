package com.gardaria.android.exception;

/**
 * Checked exception for method signatures.
 */
public class AppException extends Exception {
    /**
     * Message only; no cause can be attached.
     */
    public AppException(String detailMessage) {
        super(detailMessage);
    }
}
