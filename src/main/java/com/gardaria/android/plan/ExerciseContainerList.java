/*
 * Keeps a paged list of exercise containers whose single loader is tied to a plan id and a day
 * index, and carries those two values plus the container index through a Parcel ahead of the
 * inherited paged state. The public constructor and readFromParcel both set the index first and
 * then configure the loader, and writeToParcel writes in the same order that readFromParcel reads.
 */
package com.gardaria.android.plan;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.paging.PagedList;
import com.gardaria.android.loaders.ExerciseContainerLoader;

public class ExerciseContainerList extends PagedList<ExerciseContainer> {


    /**
     * Reads the index, plan id and day in the order writeToParcel wrote them; the superclass part
     * must come last because it follows these three ints in the parcel.
     */
    @Override
    public void readFromParcel(Parcel parcel) {
        int pageIndex = parcel.readInt();
        this.containerIndex = pageIndex;
        int planId = parcel.readInt();
        int day = parcel.readInt();
        getSource(pageIndex).setPlanId(planId);
        getSource(pageIndex).setDayIndex(day);
        super.readFromParcel(parcel);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        int plan = getSource(containerIndex).getPlanId();
        int day = getSource(containerIndex).getDayIndex();
        parcel.writeInt(containerIndex);
        parcel.writeInt(plan);
        parcel.writeInt(day);
        super.writeToParcel(parcel, i);
    }

    /**
     * this() runs first so the page size is 0 before getSource creates the loader with the trigger
     * index.
     */
    public ExerciseContainerList(int _triggerIndex, int planId, int day) {
        this();
        this.containerIndex = _triggerIndex;
        getSource(_triggerIndex).setPlanId(planId);
        getSource(_triggerIndex).setDayIndex(day);
    }

    private ExerciseContainerList() {
        setPageSize(0);
    }

    private int containerIndex = 0;
    @Override
    public ExerciseContainerLoader getSource(int _triggerIndex) {
        if (dataSource == null) dataSource = new ExerciseContainerLoader(_triggerIndex);
        return (ExerciseContainerLoader) dataSource;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<ExerciseContainerList> CREATOR = new Parcelable.Creator<ExerciseContainerList>() {

        @Override
        public ExerciseContainerList createFromParcel(Parcel in) {
            ExerciseContainerList instance = new ExerciseContainerList();
            instance.readFromParcel(in);
            return instance;
        }

        @Override
        public ExerciseContainerList[] newArray(int i) {
            throw new UnsupportedOperationException();
        }
    };
}
