/*
 * Contract for one row kind: createViewHolder builds a row once, and bindViewHolder fills that
 * holder with a feature, possibly many times.
 */
package com.gardaria.android.browse.mixedList;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gardaria.android.browse.model.Feature;

public interface RowBinder {

    RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent);

    void bindViewHolder(RecyclerView.ViewHolder holder, Feature feature);

}
