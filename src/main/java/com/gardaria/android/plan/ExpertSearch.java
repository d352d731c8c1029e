/*
 * Expert list that swaps in an ExpertListLoader and adds a free-text query, stored under "q" next
 * to any goal set through the inherited setGoals, since both reach the same loader filter.
 */
package com.gardaria.android.plan;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.loaders.ExpertListLoader;

public class ExpertSearch extends ExpertCollection {
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<ExpertSearch> CREATOR = new Parcelable.Creator<ExpertSearch>() {

        @Override
        public ExpertSearch createFromParcel(Parcel in) {
            ExpertSearch instance = new ExpertSearch();
            instance.readFromParcel(in);
            return instance;
        }

        @Override
        public ExpertSearch[] newArray(int i) {
            throw new UnsupportedOperationException();
        }
    };
    /**
     * Private and never assigned, so setQuery always asks for the loader with index 0, which only
     * matters if that call is the one that creates it.
     */
    private int triggerIndex = 0;

    @Override
    public ExpertListLoader getSource(int _triggerIndex) {
        if (dataSource == null) dataSource = new ExpertListLoader(_triggerIndex);
        return (ExpertListLoader) dataSource;
    }

    public void setQuery(String query) {
        getSource(triggerIndex).getFilter().putString("q", query);
    }
}
