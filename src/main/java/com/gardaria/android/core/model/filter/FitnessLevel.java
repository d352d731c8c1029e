/*
 * Five fitness levels, each bundling a zero-based position, short and full name resources and an
 * icon drawable, exposed through Labeled, Dimensions and an icon getter. For Parcelable transport
 * only the constant name is written, and CREATOR reads it back through valueOf, so the resource
 * ids and the position are not carried in the parcel but come from the enum again.
 */
package com.gardaria.android.core.model.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.R;
import com.gardaria.android.callback.Dimensions;
import com.gardaria.android.callback.Labeled;

/**
 * value is zero-based while getTitle shows it one-based. getLabelRes gives the short name resource
 * and getDescriptionRes the full one.
 */
public enum FitnessLevel implements Labeled, Dimensions, Parcelable {
  LEVEL_1(0, R.string.short_fitness_level_1, R.string.fitness_level_1, R.drawable.icon_level_1),
  LEVEL_2(1, R.string.short_fitness_level_2, R.string.fitness_level_2, R.drawable.icon_level_2),
  LEVEL_3(2, R.string.short_fitness_level_3, R.string.fitness_level_3, R.drawable.icon_level_3),
  LEVEL_4(3, R.string.short_fitness_level_4, R.string.fitness_level_4, R.drawable.icon_level_4),
  LEVEL_5(4, R.string.short_fitness_level_5, R.string.fitness_level_5, R.drawable.icon_level_5);

  private final int value;
  private final int shortNameRes;
  private final int nameRes;
  private final int iconRes;

  FitnessLevel(int value, int shortNameRes, int nameRes, int iconRes) {
    this.value = value;
    this.shortNameRes = shortNameRes;
    this.nameRes = nameRes;
    this.iconRes = iconRes;
  }

  @Override
  public int getDescriptionRes() {
    return nameRes;
  }

  @Override
  public int getLabelRes() {
    return shortNameRes;
  }

  @Override
  public String getTitle() {
    // Example: LEVEL_5 holds value 4 and so gives the title "5".
    return String.valueOf(value + 1);
  }

  @Override
  public int getPosition() {
    return value;
  }

  public int getIconRes() {
    return iconRes;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes name(), e.g. "LEVEL_3". Renaming a constant stops parcels written under the old name
    // from being read, because valueOf throws IllegalArgumentException on an unknown name.
    dest.writeString(name());
  }

  public static final Creator<FitnessLevel> CREATOR = new Creator<FitnessLevel>() {
    @Override
    public FitnessLevel createFromParcel(Parcel parcel) {
      // valueOf throws on a null or unmatched string, so the parcel must hold, at this position, a
      // name written by writeToParcel.
      return FitnessLevel.valueOf(parcel.readString());
    }

    @Override
    public FitnessLevel[] newArray(int size) {
      return new FitnessLevel[size];
    }
  };
}
