/*
 * Kinds of analysis, each with a numeric code. Parcels store the constant name, so a value
 * survives a Parcel round trip regardless of ordinal or code.
 */
package com.gardaria.android.analysis.model;

import android.os.Parcel;
import android.os.Parcelable;

public enum AnalysisType implements Parcelable {
  NONE(0),
  BODYWEIGHT(1),
  SIZENECK(2),
  SIZEBICEPS(3),
  SIZEFOREARM(4),
  SIZECHEST(5),
  SIZEWAIST(6),
  SIZEHIPS(7),
  SIZETHIGH(8),
  SIZECALF(9),
  EXERCISE(10);

  public static final Parcelable.Creator<AnalysisType> CREATOR
    = new Parcelable.Creator<AnalysisType>() {

    // valueOf throws IllegalArgumentException for a name with no matching constant.
    @Override
    public AnalysisType createFromParcel(Parcel in) {
      return AnalysisType.valueOf(in.readString());
    }

    @Override
    public AnalysisType[] newArray(int size) {
      return new AnalysisType[size];
    }
  };

  private int code;

  AnalysisType(int code) {

    this.code = code;
  }

  public int getCode() {

    return code;
  }

  /**
   * The parcelled form holds no file descriptors.
   */
  @Override
  public int describeContents() {

    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int position) {

    dest.writeString(name());
  }
}
