/*
 * Paged list of training plans drawn through a LocalTrainingPlanListLoader, with removal that
 * updates the count and both item collections at once.
 */
package com.gardaria.android.plan;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.paging.DataSource;
import com.gardaria.android.paging.PagedList;
import com.gardaria.android.loaders.LocalTrainingPlanListLoader;

public class TrainingPlanSelection extends PagedList<TrainingPlan> {
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<TrainingPlanSelection> CREATOR = new Parcelable.Creator<TrainingPlanSelection>() {

        @Override
        public TrainingPlanSelection createFromParcel(Parcel in) {
            TrainingPlanSelection instance = new TrainingPlanSelection();
            instance.readFromParcel(in);
            return instance;
        }

        @Override
        public TrainingPlanSelection[] newArray(int i) {
            throw new UnsupportedOperationException();

        }
    };

    /**
     * Decrements totalCount even if the plan is absent, and removes it from items and from
     * getLoadedItems so neither keeps a stale entry.
     */
    public void removePlan(TrainingPlan plan) {
        totalCount--;
        items.remove(plan);
        getLoadedItems().remove(plan);
    }

    @Override
    public DataSource<TrainingPlan> getSource(int _triggerIndex) {
        currentPage = _triggerIndex;
        if (dataSource == null) dataSource = new LocalTrainingPlanListLoader(_triggerIndex);
        dataSource.setLimit(_triggerIndex);
        return dataSource;
    }
}
