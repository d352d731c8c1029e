package com.gardaria.android.api.json;

/**
 * Checked, so callers of getMaxResult must handle a missing maxResult.
 */
public class MissingKeyException extends Exception {

    /**
     * As defined in Exception
     *
     * @param message the message
     */
    public MissingKeyException(String message) {
        super(message);
    }
}
