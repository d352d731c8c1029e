/*
 * Exposes an integer identifier for an implementing object.
 */
package com.gardaria.android.callback;

public interface Identifiable {
    public abstract int getId();
}
