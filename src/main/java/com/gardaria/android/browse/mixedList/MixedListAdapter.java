/*
 * Shows a list of Feature elements in a RecyclerView and picks a row layout by feature type. Plan
 * features map to view type 1 and expert features to 0. RowBinderFactory uses the same numbers to
 * choose the binder that creates and binds each row.
 */
package com.gardaria.android.browse.mixedList;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gardaria.android.browse.listener.FeatureClickListener;
import com.gardaria.android.browse.model.Feature;
import com.gardaria.android.exception.ValidationException;

import java.util.List;

public class MixedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<Feature> features;

    public MixedListAdapter(Context context, List<Feature> features) {
        this.context = context;
        this.features = features;
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    @Override
    public int getItemViewType(int position) {
        Feature feature = features.get(position);
        // Link and premium features, and any other type, throw ValidationException, so the list
        // passed in may hold only plans and experts.
        switch (feature.getType()) {
            case DATA_TYPE_PLAN:
                return 1;
            case DATA_TYPE_EXPERT:
                return 0;
            case DATA_TYPE_LINK:
            case DATA_TYPE_PREMIUM:
            default:
                throw new ValidationException("FEATURE TYPE ERROR: Content Type not found in defined content types.");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RowBinderFactory.forViewType(viewType).createViewHolder(context, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Feature feature = features.get(position);

        // A fresh binder is fetched on each bind, and the click listener is set again every time,
        // replacing the one left from the row's previous feature.
        RowBinderFactory.forViewType(getItemViewType(position)).bindViewHolder(holder, feature);

        holder.itemView.setOnClickListener(new FeatureClickListener(this.context, feature));
    }
}
