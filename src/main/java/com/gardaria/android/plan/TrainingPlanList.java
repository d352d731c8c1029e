/*
 * Paged list of training plans served by a LocalTrainingPlanLoader, with local removal of a plan
 * from both item collections.
 */
package com.gardaria.android.plan;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.paging.DataSource;
import com.gardaria.android.paging.PagedList;
import com.gardaria.android.loaders.LocalTrainingPlanLoader;

public class TrainingPlanList extends PagedList<TrainingPlan> {

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<TrainingPlanList> CREATOR = new Parcelable.Creator<TrainingPlanList>() {
        @Override
        public TrainingPlanList createFromParcel(Parcel in) {
            TrainingPlanList instance = new TrainingPlanList();
            instance.readFromParcel(in);
            return instance;
        }

        @Override
        public TrainingPlanList[] newArray(int i) {
            throw new UnsupportedOperationException();
        }
    };

    /**
     * The total drops by one on each call, whether or not the plan is found; items and
     * getLoadedItems both lose the plan so they stay in step.
     */
    public void removePlan(TrainingPlan plan) {
        totalCount--;
        items.remove(plan);
        getLoadedItems().remove(plan);
    }

    @Override
    public DataSource<TrainingPlan> getSource(int _triggerIndex) {
        currentPage = _triggerIndex;
        if (dataSource == null) dataSource = new LocalTrainingPlanLoader(_triggerIndex);
        dataSource.setLimit(_triggerIndex);
        return dataSource;
    }

}
