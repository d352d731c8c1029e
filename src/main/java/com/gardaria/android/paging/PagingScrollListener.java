/*
 * Installs a scroll listener on a ListView. Each time scrolling stops, it measures how many rows
 * lie below the last visible one. It calls the callback with a fresh Message when fewer items are
 * loaded than the total and that gap is at most the threshold. setCallback must be called before
 * the first idle scroll event, and isAtEnd reports whether the last measured gap was zero.
 */
package com.gardaria.android.paging;

import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ListView;

public class PagingScrollListener {

    private ListView listView = null;
    private Handler.Callback callback;

    private int threshold = 7;
    private int remaining = 0;
    private PagedList<?> pagedList = null;

    public PagingScrollListener(final ListView view, PagedList<?> list) {
        listView = view;
        pagedList = list;
        attachScrollListener();
    }

    private void attachScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastVisible = listView.getLastVisiblePosition();
                    final int itemCount = listView.getCount();
                    int totalCount = pagedList.getTotalCount();
                    int loadedCount = pagedList.getLoadedItems().size();

                    // Example: with 30 rows and row 25 the last visible one, 4 rows remain below,
                    // which is within the threshold of 7.
                    remaining = (itemCount - 1) - lastVisible;

                    if (loadedCount < totalCount && remaining <= threshold) {
                        callback.handleMessage(Message.obtain());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    public void setCallback(Handler.Callback aCallback) {
        callback = aCallback;
    }

    public boolean isAtEnd() {
        return remaining == 0;
    }
}
