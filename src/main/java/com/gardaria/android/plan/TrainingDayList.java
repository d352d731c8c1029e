/*
 * Pages the training days of one plan. The plan id lives on the lazily made loader and is written
 * to a Parcel after the index and ahead of the inherited paged state.
 */
package com.gardaria.android.plan;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.paging.PagedList;
import com.gardaria.android.loaders.TrainingDayLoader;

public class TrainingDayList extends PagedList<TrainingDay> {
    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<TrainingDayList> CREATOR = new Parcelable.Creator<TrainingDayList>() {
        @Override
        public TrainingDayList createFromParcel(Parcel in) {
            TrainingDayList instance = new TrainingDayList();
            instance.readFromParcel(in);
            return instance;
        }

        @Override
        public TrainingDayList[] newArray(int i) {
            throw new UnsupportedOperationException();
        }
    };
    /**
     * Defaults to 0, and the constructor or readFromParcel sets it before any getSource call that
     * uses it.
     */
    private int index;


    public TrainingDayList(int _triggerIndex, int id) {
        this();
        index = _triggerIndex;
        getSource(_triggerIndex).setPlanId(id);
    }

    private TrainingDayList() {
        setPageSize(0);
    }



    /**
     * Order must match writeToParcel: index, plan id, then superclass data. Reading the index
     * before calling getSource gives a newly created loader the parcelled index.
     */
    @Override
    public void readFromParcel(Parcel parcel) {
        int pageIndex = parcel.readInt();
        index = pageIndex;
        int planId = parcel.readInt();
        getSource(pageIndex).setPlanId(planId);
        super.readFromParcel(parcel);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(index);
        parcel.writeInt(getSource(index).getPlanId());
        super.writeToParcel(parcel, i);
    }

    @Override
    public TrainingDayLoader getSource(int _triggerIndex) {
        if (dataSource == null) dataSource = new TrainingDayLoader(_triggerIndex);
        return (TrainingDayLoader) dataSource;
    }

}
