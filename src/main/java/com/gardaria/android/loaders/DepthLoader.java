package com.gardaria.android.loaders;

import com.gardaria.android.paging.DataSource;

/**
 * DepthLoader
 * <p/>
 * Data source that loads its objects down to a configurable depth.
 **/
public abstract class DepthLoader<T> extends DataSource {
    /**
     * pageSize is passed through to DataSource unchanged; elsewhere in this package a pageSize of
     * 0 selects a remote loader.
     */
    public DepthLoader(int pageSize) {
        super(pageSize);
    }

    /**
     * Implementations may ignore this: the local loaders leave it empty, while the remote loader
     * stores the value in its filter and uses it in cache keys.
     */
    public abstract void setDepth(int maxItemDepth);
}
