/*
 * Keeps a sparse list of items indexed by absolute position, filled page by page from a DataSource
 * and restorable from a Parcel. getPage and getItemAsync answer from memory when the page index is
 * in loadedPages; otherwise they call fetchPage, whose done callback runs storePage. storePage
 * pads the list with null slots, copies the page in and records the page. loadedItems is then
 * rebuilt as the unbroken run from position 0 to the first null. Parceling writes item cache keys
 * rather than items, so a restore depends on the DataSource weak cache still holding those items.
 */
package com.gardaria.android.paging;

import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public abstract class PagedList<T> implements Parcelable {

    /**
     * Null entries mark positions not loaded yet; after the first page the list is sized to the
     * reported count.
     */
    protected ArrayList<T> items = new ArrayList<>();
    private ArrayList<T> loadedItems = new ArrayList<>();
    protected DataSource<T> dataSource = null;
    public int currentPage = 0;

    private int pageSize = 15;
    /**
     * Stays -1 until a count is stored; getPageSize only uses it when it is zero or more.
     */
    protected int totalCount = -1;

    // keeps track of loaded pages in the actual items list
    protected ArrayList<Integer> loadedPages = new ArrayList<Integer>();

    @Override
    public int describeContents() {
        return 0;
    }

    /***
     * Stores the given size as total count and adds that many empty
     * entries to the item list
     *
     * @param size - the number of empty entries to add
     */
    private void growTo(int size) {
        totalCount = size;

        // Example: a count of 40 on an empty list leaves 40 null slots.
        for (int i = 0; i < totalCount; i++) {
            items.add(null);
        }
    }

    /***
     * Given the page index slice out the appropriate portion of the item list
     *
     * @param page - the page index to return from total item list
     * @return sized fragment of item array list
     */
    private ArrayList<T> pageSlice(int page) {
        ArrayList<T> slice = new ArrayList<>();

        // Example: page 2 with page size 15 covers positions 30 to 44, clipped to the list size,
        // so a page past the end yields an empty slice.
        int index = page * getPageSize();
        int end = Math.min(index + getPageSize(), items.size());

        if (index >= 0 && index < end) {
            slice.addAll(items.subList(index, end));
        }

        return slice;
    }

    /**
     * Returns the page index of loaded item list.
     *
     * @param index of the item in loaded item list.
     * @return the index of the page containing the item
     */
    private int pageIndexOf(int index) {
        if (getPageSize() > 0) {
            // Floor division: index 31 with page size 15 is page 2; a page size of 0 or less maps
            // every index to page 0.
            return (int) Math.floor((double) index / getPageSize());
        }

        return 0;
    }

    public void setTotalCount(int d) {
        totalCount = d;
    }

    public abstract DataSource<T> getSource(int pageIndex);

    public void setSortBy(String sortBy) {
        getSource(currentPage).getFilter().setSortBy(sortBy);
    }

    public ArrayList<T> getLoadedItems() {
        return loadedItems;
    }

    /**
     * If page size is -1, use the total count when it is known.
     *
     * @return the page size
     */
    public int getPageSize() {
        // With -1 and a known total of 40 the whole list is one page of 40; before the total is
        // known, -1 is returned unchanged.
        if (pageSize == -1 && getTotalCount() >= 0) {
            return getTotalCount();
        }
        return pageSize;
    }

    protected Promise<ArrayList<T>, Message, Double> fetchPage(final int page) {
        final int offset = getPageSize() * page;
        // The offset is the page index times the page size; for example, page 3 of 15 starts at
        // 45.
        final Promise<ArrayList<T>, Message, Double> source = getSource(currentPage).loadRange(offset, getPageSize());

        source.done(new DoneCallback<ArrayList<T>>() {
            @Override
            public void onDone(ArrayList<T> value) {
                // The count passed on is only used to size the list while it is still empty.
                storePage(value, page, dataSource.getCount());
            }
        });
        return source;
    }

    public void clear() {
        items.clear();
        loadedPages.clear();
        loadedItems.clear();
        totalCount = -1;
    }

    public void rebuildLoadedItems() {
        // helper to find items loaded from sequentially from the first slot,
        // and remove the extra values from the loaded items array nested after the first null item slot
        int endIndex = items.indexOf(null);
        if (endIndex == -1) {
            endIndex = items.size();
        }

        loadedItems.clear();
        if (endIndex > 0) {
            final List<T> subList = items.subList(0, endIndex);
            loadedItems.addAll(subList);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match readFromParcel: filter, total count, page size, the loaded
        // page indices, then one cache key per item.
        DataSource<T> dataSource = getSource(currentPage);
        out.writeParcelable(dataSource.getFilter(), 0);
        out.writeInt(this.totalCount);
        out.writeInt(this.pageSize);
        out.writeInt(loadedPages.size());
        for (int i = 0; i < loadedPages.size(); i++) {
            out.writeInt(loadedPages.get(i));
        }
        out.writeInt(items.size());
        for (int i = 0; i < items.size(); i++) {
            // Each item is registered in the shared weak cache, and only its key is written.
            String str = getSource(currentPage).cacheItem(items.get(i));
            out.writeString(str);
        }
    }

    public boolean cancel() {
        if (dataSource != null) {
            return dataSource.cancel();
        }

        return false;
    }

    /**
     * Asynchronously requests a given item. This method will
     * trigger and on demand data page load, and the requested
     * promise is resolved if the item was already loaded
     * or the closest page containing it was loaded
     *
     * @param index of the item
     * @return a promise
     */
    public Promise<T, Message, Double> getItemAsync(final int index) {
        final org.jdeferred.impl.DeferredObject<T, Message, Double> result = new org.jdeferred.impl.DeferredObject<T, Message, Double>();
        final int pageIndex = pageIndexOf(index);

        if (isPageLoaded(pageIndex)) {
            // For a loaded page this resolves at once with the stored entry, which may still be
            // null.
            result.resolve(items.get(index));
        } else {
            final Promise<ArrayList<T>, Message, Double> promise = getPage(pageIndex);
            promise.done(new DoneCallback<ArrayList<T>>() {
                @Override
                public void onDone(ArrayList<T> value) {
                    // fetchPage registers storePage on this same promise before returning, and
                    // this lookup relies on that to read the updated list.
                    result.resolve(items.get(index));
                }
            });
            promise.fail(new FailCallback<Message>() {
                @Override
                public void onFail(Message result1) {
                    // Rejections from the page load are passed on unchanged.
                    result.reject(result1);
                }
            });
        }

        result.promise();

        return result;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int indexOfItem(T item) {
        return items.indexOf(item);
    }

    public T getItem(int idx) {
        return items.get(idx);
    }

    public Promise<ArrayList<T>, Message, Double> getPage(int pageIndex) {
        if (isPageLoaded(pageIndex)) {
            org.jdeferred.impl.DeferredObject<ArrayList<T>, Message, Double> promise = new org.jdeferred.impl.DeferredObject<ArrayList<T>, Message, Double>();

            promise.resolve(pageSlice(pageIndex));
            promise.promise();

            return promise;
        } else {
            return fetchPage(pageIndex);
        }
    }

    public boolean isPageLoaded(Integer pageIndex) {
        return loadedPages.indexOf(pageIndex) > -1;
    }

    public void setPageSize(int size) {
        pageSize = size;
    }

    protected void storePage(ArrayList<T> page, int pageIndex, int count) {
        // This local count is how many items actually arrived, which can be fewer than the
        // configured page size on the last page.
        int pageSize = page.size();
        // Placement uses the configured size; for example, page 2 of 15 starts at 30 however many
        // items arrived.
        int initialIndex = getPageSize() * pageIndex;

        if (items.size() == 0) {
            growTo(count);
        }

        // Pads with nulls when the count was smaller than the end of this page, so the set calls
        // below stay in range.
        while (items.size() < initialIndex + pageSize) {
            items.add(null);
        }

        // adds current page to paged list
        for (int i = 0; i < pageSize; i++) {
            items.set(initialIndex + i, page.get(i));
        }

        // Not deduplicated: storing a page twice lists it twice, and isPageLoaded only checks
        // presence.
        loadedPages.add(pageIndex);

        rebuildLoadedItems();
    }

    public void readFromParcel(Parcel in) {
        final RequestParams filter = (RequestParams)in.readParcelable(RequestParams.class.getClassLoader());
        getSource(currentPage).setFilter(filter);

        totalCount = in.readInt();
        pageSize = in.readInt();

        int pageCount = in.readInt();
        loadedPages = new ArrayList<Integer>();
        for (int i = 0; i < pageCount; i++) {
            loadedPages.add(in.readInt());
        }

        int size = in.readInt();
        items = new ArrayList<T>();
        for (int i = 0; i < size; i++) {
            final String str = in.readString();
            // A key whose weak reference was cleared yields null, and the page holding that
            // position is removed from loadedPages so it will be fetched again.
            T item = dataSource.getCached(str);
            if (item == null) {
                // Integer.valueOf makes remove match by value instead of treating the page number
                // as a list position.
                loadedPages.remove(Integer.valueOf(pageIndexOf(i)));
            }
            items.add(item);
        }

        rebuildLoadedItems();
    }

}
