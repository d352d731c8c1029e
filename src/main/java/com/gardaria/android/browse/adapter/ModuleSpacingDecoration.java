package com.gardaria.android.browse.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds spacing at the bottom of every item, each time its offsets are requested.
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
        // RecyclerView passes outRect reset to zero on every request, so each one gets the 32 px
        // bottom offset.
        outRect.bottom = 32;
        if (isBottomSpaced == null || isBottomSpaced == false) {
            bottomSpacedItems.put(position, true);
        }
    }
}
