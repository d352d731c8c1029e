/*
 * Keeps ScrollPage objects in insertion order and hands them out by index; size and getCount both
 * give the same count.
 */
package com.gardaria.android.documentation.training.verticalscroll;

import java.util.ArrayList;

/**
 * The pages of a ScrollViewParent in display order; page i is the i-th page added.
 */
public class PageList {

    private final ArrayList<ScrollPage> pages = new ArrayList<>();

    public void add(final ScrollPage page) {
        pages.add(page);
    }

    /**
     * Returns null for an index outside the list.
     */
    public ScrollPage getPage(final int index) {
        // Both bounds are checked, so -1 or size() yields null rather than an exception.
        if (index < 0 || index >= pages.size()) {
            return null;
        }
        return pages.get(index);
    }

    public int size() {
        return pages.size();
    }

    public int getCount() {
        return pages.size();
    }
}
