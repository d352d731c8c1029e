/*
 * Abstract base for paged loaders. Subclasses fetch single items or ranges asynchronously as
 * jdeferred promises, while this class holds the request filter and a total count. It also owns a
 * process-wide map of weak references, shared by every DataSource and keyed by the concrete class
 * name plus an item key. fetchPage serves an item from that map only when pageSize is 0; otherwise
 * it always calls loadItem, and results are stored back only in the cache mode.
 */
package com.gardaria.android.paging;

import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

/*
 * Paged data source; its filter holds the request parameters
 */
public abstract class DataSource<T> {

    private RequestParams filter;
    /**
     * Static, so entries outlive any one source; the weak references let the garbage collector
     * drop items, after which getCached returns null.
     */
    private static Map<String, WeakReference<Object>> cache = new HashMap<String, WeakReference<Object>>();
    /**
     * Stays -1 until setCount is called.
     */
    private int count = -1;
    protected int pageSize;

    public DataSource(int size) {
        pageSize = size;
    }

    public abstract void setLimit(int limit);

    public void setFilter(RequestParams filter) {
        this.filter = filter;
    }

    public int getCount() {
        return count;
    }

    public RequestParams getFilter() {
        // Creates an empty filter lazily, so callers can always mutate the returned params.
        if (filter == null) {
            filter = new RequestParams();
        }

        return filter;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public abstract Promise<ArrayList<T>, Message, Double> loadRange(int start, int count);

    protected T getCached(String cacheKey) {
        WeakReference<Object> ref = cache.get(keyFor(cacheKey));

        if (ref == null) {
            return null;
        }
        // Unchecked cast: the map holds Object values for all subclasses, so only the class-name
        // prefix of the key keeps their types apart.
        T val = (T) ref.get();

        if (val == null) {
            cache.put(cacheKey, null);
        }

        return val;
    }

    // Keeps a weak reference to the item and returns its cache key.
    protected String cacheItem(T item) {
        String key = "";

        if (item != null) {
            key = keyFor(keyOf(item));
        }

        cache.put(key, new WeakReference<Object>(item));

        return key;
    }

    private String keyFor(String key) {
        return getClass().getName() + "_" + key;
    }

    protected abstract String keyOf(T item);

    public abstract boolean cancel();

    public Promise<T, Message, Double> fetchPage(final int pageIndex) {
        // Example: with pageSize 0, a second fetchPage(3) whose makeKey entry is still referenced
        // resolves at once from the map; with pageSize 15 every call goes to loadItem.
        final boolean useCache = pageSize == 0;
        final String cacheKey = makeKey(pageIndex);
        T cached = null;
        if (useCache) {
            cached = getCached(cacheKey);
        }

        if (cached != null) {
            Deferred<T, Message, Double> promise = new org.jdeferred.impl.DeferredObject<T, Message, Double>();
            promise.resolve(cached);
            promise.promise();

            return promise;
        }

        Promise<T, Message, Double> promise = loadItem(pageIndex);

        promise.then(new DoneCallback<T>() {
            @Override
            public void onDone(T result) {
                if (useCache) {
                    cacheItem(result);
                }
            }
        });

        return promise;
    }

    protected abstract Promise<T, Message, Double> loadItem(int itemIndex);

    protected abstract String makeKey(final int pageIndex);
}
