/*
 * Adapter that serves a fixed list of prebuilt row views and gives each one a stable id. The id is
 * the view's index at construction time, so ids follow views when ExerciseListView swaps entries
 * in the list returned by getItems. getView ignores the recycled view and always returns the
 * stored row.
 */
package com.gardaria.android.exercise.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ExerciseListAdapter extends BaseAdapter {

    private ArrayList<View> items;
    /**
     * Filled only in the constructor and keyed by view, so setItems or in-place swaps never
     * renumber ids. A view first at index 3 keeps id 3 wherever it moves.
     */
    private HashMap<View, Integer> positionMap = new HashMap<View, Integer>();

    public ExerciseListAdapter(ArrayList<View> items) {
        this.items = items;

        for (int i = 0; i < items.size(); i++) {
            positionMap.put(items.get(i), i);
        }
    }

    public ArrayList<View> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions yield -1, which ExerciseListView reads as "no neighbour" when it
        // asks for position - 1 or position + 1 at the ends of the list.
        if (position < 0 || position >= positionMap.size()) {
            return -1;
        }
        Object v = getItem(position);
        return positionMap.get(v);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View reuseView, ViewGroup parent) {
        return items.get(position);
    }

    public void setItems(ArrayList<View> items) {
        this.items = items;
    }
}
