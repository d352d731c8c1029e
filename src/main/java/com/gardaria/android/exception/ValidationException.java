/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.gardaria.android.exception;

public class ValidationException extends RuntimeException {

    public ValidationException(String message) {
        super(message);
    }
}
