/*
 * Callback that receives a single int value when invoked.
 */
package com.gardaria.android.callback;

public interface IntListener {
    void accept(int value);
}
