/*
 * Callback that passes a single piece of text to its listener.
 */
package com.gardaria.android.documentation.training.callback;

public interface TextCallback {
    public void onText(String text);
}
