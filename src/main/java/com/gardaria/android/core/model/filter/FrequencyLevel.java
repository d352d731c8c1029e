/*
 * Groups the seven TrainingFrequency values into four named bands A to D, each owning an array of
 * member frequencies and a label resource. fromFrequencies picks the first band, in declaration
 * order, whose members include every frequency in a given set. As a Parcelable the band is written
 * by constant name and restored through valueOf.
 */
package com.gardaria.android.core.model.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.R;
import com.gardaria.android.callback.Dimensions;

import java.util.EnumSet;

public enum FrequencyLevel implements Dimensions, Parcelable {
  A(new TrainingFrequency[]{TrainingFrequency.FREQUENCY_1, TrainingFrequency.FREQUENCY_2}, R.string.frequencyname_level_a),
  B(new TrainingFrequency[]{TrainingFrequency.FREQUENCY_3}, R.string.frequencyname_level_b),
  C(new TrainingFrequency[]{TrainingFrequency.FREQUENCY_4}, R.string.frequencyname_level_c),
  D(new TrainingFrequency[]{TrainingFrequency.FREQUENCY_5, TrainingFrequency.FREQUENCY_6, TrainingFrequency.FREQUENCY_7}, R.string.frequencyname_level_d);

  private final TrainingFrequency[] frequencies;
  private final int nameRes;

  FrequencyLevel(TrainingFrequency[] frequencies, int nameRes) {
    this.frequencies = frequencies;
    this.nameRes = nameRes;
  }

  /**
   * Builds an EnumSet of each band's frequencies and returns the first band that contains the
   * whole input. EnumSet.of needs a separate first element, so frequencies[0] is passed and also
   * appears again in the varargs, which the set absorbs. Example: {FREQUENCY_5, FREQUENCY_7} gives
   * D, while {FREQUENCY_1, FREQUENCY_3} spans two bands and gives null. An empty input is
   * contained by every set, so it yields A.
   */
  public static FrequencyLevel fromFrequencies(EnumSet<TrainingFrequency> mTrainingFrequencies) {
    for (FrequencyLevel f : values()) {
      TrainingFrequency[] frequencies = f.getFrequencies();
      EnumSet<TrainingFrequency> frequencySet = EnumSet.of(frequencies[0], frequencies);
      if (frequencySet.containsAll(mTrainingFrequencies)) {
        return f;
      }
    }
    return null;
  }

  @Override
  public int getLabelRes() {
    return nameRes;
  }

  /**
   * Returns the array held by the constant, not a copy; fromFrequencies reads the same array, so
   * callers should treat it as read-only.
   */
  public TrainingFrequency[] getFrequencies() {
    return frequencies;
  }

  @Override
  public int getDescriptionRes() {
    return -1;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name());
  }

  public static final Creator<FrequencyLevel> CREATOR = new Creator<FrequencyLevel>() {
    @Override
    public FrequencyLevel createFromParcel(Parcel parcel) {
      return FrequencyLevel.valueOf(parcel.readString());
    }

    @Override
    public FrequencyLevel[] newArray(int size) {
      return new FrequencyLevel[size];
    }
  };
}
