/*
 * Plan search that swaps in a PlanListLoader and adds a "q" text query; the inherited setters and
 * apply reach this loader too, because getParams calls the overridden getSource.
 */
package com.gardaria.android.plan;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.loaders.PlanListLoader;

/**
 * Class that stores search params and applies to request and processes them
 */
public class PlanSearchParams extends PlanFilterParams {


    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<PlanSearchParams> CREATOR = new Parcelable.Creator<PlanSearchParams>() {
        @Override
        public PlanSearchParams createFromParcel(Parcel in) {
            PlanSearchParams instance = new PlanSearchParams();
            instance.readFromParcel(in);
            return instance;
        }

        @Override
        public PlanSearchParams[] newArray(int i) {
            throw new UnsupportedOperationException();
        }
    };
    private int triggerIndex = 0;

    @Override
    public PlanListLoader getSource(int _triggerIndex) {
        if (dataSource == null) dataSource = new PlanListLoader(_triggerIndex);
        return (PlanListLoader) dataSource;
    }

    public void setQuery(String query) {
        getSource(triggerIndex).getFilter().putString("q", query);
    }
}
