/*
 * Pages expert results from one lazily created loader and lets callers narrow the request by a
 * training goal, which is written into that loader's filter params.
 */
package com.gardaria.android.plan;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.paging.PagedList;
import com.gardaria.android.loaders.ExpertLoader;

public class ExpertCollection extends PagedList<Expert> {
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<ExpertCollection> CREATOR = new Parcelable.Creator<ExpertCollection>() {

        @Override
        public ExpertCollection createFromParcel(Parcel in) {
            ExpertCollection instance = new ExpertCollection();
            instance.readFromParcel(in);
            return instance;
        }

        @Override
        public ExpertCollection[] newArray(int i) {
            throw new UnsupportedOperationException();
        }
    };
    int index = 0;

    @Override
    public ExpertLoader getSource(int _triggerIndex) {
        if (dataSource == null) dataSource = new ExpertLoader(_triggerIndex);
        return (ExpertLoader) dataSource;
    }

    public void setGoals(TrainingGoal goal) {
        getSource(index).getFilter().putString("goals", goal.getTitle());
    }
}
