/*
 * Three user-selectable training focuses, each with a position 0 to 2, a text key, and name and
 * description resources, used through Labeled, Dimensions and Parcelable. getTitle exposes the
 * key, while the parcel holds name() and CREATOR restores the constant through valueOf.
 */
package com.gardaria.android.core.model.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.R;
import com.gardaria.android.callback.Dimensions;
import com.gardaria.android.callback.Labeled;

/**
 * The keys equal the BodyFocus keys for FULL_BODY and CARDIOVASCULAR_SYSTEM. getLabelRes gives the
 * name resource and getDescriptionRes the description resource.
 */
public enum UserFocus implements Labeled, Dimensions, Parcelable {
  GENERAL_FITNESS(0, "full_body", R.string.userfocus_general_fitness, R.string.userfocus_desc_general_fitness),
  /**
   * BACK_STRENGTHENING's key "back" also matches the key of BodyFocus.BACK.
   */
  BACK_STRENGTHENING(1, "back", R.string.userfocus_back_strengthening, R.string.userfocus_desc_back_strengthening),
  CARDIOVASCULAR_TRAINING(2, "cardiovascular_system", R.string.userfocus_cardiovascular_training, R.string.userfocus_desc_cardiovascular_training);

  private final int value;
  private final String key;
  private final int nameRes;
  private final int descRes;

  UserFocus(int value, String key, int nameRes, int descRes) {
    this.value = value;
    this.key = key;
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
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name());
  }

  public static final Creator<UserFocus> CREATOR = new Creator<UserFocus>() {
    @Override
    public UserFocus createFromParcel(Parcel parcel) {
      // valueOf expects a constant name such as "GENERAL_FITNESS", not a key like "full_body"; a
      // null or unknown name makes it throw.
      return UserFocus.valueOf(parcel.readString());
    }

    @Override
    public UserFocus[] newArray(int size) {
      return new UserFocus[size];
    }
  };
}
