/*
 * Four training goals, each with a position 0 to 3, a text key, and name and description
 * resources, serving Labeled lists, Dimensions resource lookups and Parcelable transport. Parcels
 * carry only name(), e.g. "WEIGHT_LOSS", and CREATOR rebuilds the constant with valueOf. The key
 * and the resource ids therefore come from the enum itself after unparcelling and are not sent.
 */
package com.gardaria.android.core.model.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.R;
import com.gardaria.android.callback.Dimensions;
import com.gardaria.android.callback.Labeled;

/**
 * Both getTitle and toString return key, not name(). getLabelRes gives the name resource and
 * getDescriptionRes the description resource.
 */
public enum TrainingGoal implements Labeled, Dimensions, Parcelable {
    MUSCLE_BUILDING(0, "muscle_building", R.string.goalname_muscle_building, R.string.goal_desc_muscle_building),
    INCREASE_FITNESS(1, "increase_fitness", R.string.goalname_increase_fitness, R.string.goal_desc_increase_fitness),
    WEIGHT_LOSS(2, "weight_loss", R.string.goalname_weight_loss, R.string.goal_desc_weight_loss),
    BODY_TONING(3, "body_toning", R.string.goalname_body_toning, R.string.goal_desc_body_toning);

    private final String key;
    private final int value;
    private final int nameRes;
    private final int descRes;

    TrainingGoal(int value, String key, int nameRes, int descRes) {
        this.key = key;
        this.value = value;
        this.nameRes = nameRes;
        this.descRes = descRes;
    }

    @Override
    public int getDescriptionRes() {
        return descRes;
    }

    @Override
    public int getLabelRes() {
        return nameRes;
    }

    @Override
    public String getTitle() {
        return key;
    }

    @Override
    public int getPosition() {
        return value;
    }

    @Override
    public String toString() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the constant name, so renaming a constant stops older parcels from being read
        // back.
        dest.writeString(name());
    }

    public static final Creator<TrainingGoal> CREATOR = new Creator<TrainingGoal>() {
        @Override
        public TrainingGoal createFromParcel(Parcel parcel) {
            // valueOf matches the constant name, not the key, so "weight_loss" would throw
            // IllegalArgumentException. Only strings written by writeToParcel are expected here.
            return TrainingGoal.valueOf(parcel.readString());
        }

        @Override
        public TrainingGoal[] newArray(int size) {
            return new TrainingGoal[size];
        }
    };
}
