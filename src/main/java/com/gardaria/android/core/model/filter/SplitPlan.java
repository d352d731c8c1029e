/*
 * Training split types from FULL_BODY to SPLIT_7, each with a position 0 to 7, a text key and a
 * name resource. The enum implements Labeled but not Dimensions, so its resource is read through
 * getNameRes rather than getLabelRes. Parcelable writes only the constant name, and CREATOR
 * restores it through valueOf.
 */
package com.gardaria.android.core.model.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.R;
import com.gardaria.android.callback.Labeled;

public enum SplitPlan implements Labeled, Parcelable {
  FULL_BODY(0, "full_body", R.string.full_body),
  SPLIT_1(1, "split_1", R.string.split_plan),
  SPLIT_2(2, "split_2", R.string.split_2),
  SPLIT_3(3, "split_3", R.string.split_3),
  SPLIT_4(4, "split_4", R.string.split_4),
  SPLIT_5(5, "split_5", R.string.split_5),
  SPLIT_6(6, "split_6", R.string.split_6),
  SPLIT_7(7, "split_7", R.string.split_7);

  private final String key;
  private final int value;
  private final int nameRes;

  SplitPlan(int value, String key, int nameRes) {
    this.key = key;
    this.value = value;
    this.nameRes = nameRes;
  }

  public int getNameRes() {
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
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name());
  }

  public static final Creator<SplitPlan> CREATOR = new Creator<SplitPlan>() {
    @Override
    public SplitPlan createFromParcel(Parcel parcel) {
      // valueOf needs the exact constant name, e.g. "SPLIT_3". The key "split_3" would not match,
      // because writeToParcel stores name() and not the key.
      return SplitPlan.valueOf(parcel.readString());
    }

    @Override
    public SplitPlan[] newArray(int size) {
      return new SplitPlan[size];
    }
  };
}
