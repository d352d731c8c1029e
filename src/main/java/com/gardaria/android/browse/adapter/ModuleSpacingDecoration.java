package com.gardaria.android.browse.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds spacing at the bottom of an item the first time its offsets are requested.
 */
public class ModuleSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Records, per adapter position, whether the bottom offset has already been applied.
     */
    private Map<Integer, Boolean> bottomSpacedItems = new HashMap<>();

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (bottomSpacedItems.get(position) == null) {
            bottomSpacedItems.put(position, null);
        }
        boolean isLeft = (position % 2 == 0);
        Boolean isBottomSpaced = bottomSpacedItems.get(position);
        // Only the first request for a position gets the 32 px bottom offset. Later requests leave
        // outRect.bottom as it was passed in.
        if (isBottomSpaced == null || isBottomSpaced == false) {
            outRect.bottom = 32;
            bottomSpacedItems.put(position, true);
        }
    }
}
