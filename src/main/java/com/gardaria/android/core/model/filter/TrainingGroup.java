/*
 * Three training groups numbered from 1, each with a label resource. getTitle shows the number as
 * text, and getDescriptionRes returns -1 for every group.
 */
package com.gardaria.android.core.model.filter;

import com.gardaria.android.R;
import com.gardaria.android.callback.Dimensions;
import com.gardaria.android.callback.Labeled;

public enum TrainingGroup implements Labeled, Dimensions {
  WEIGHT_TRAINING(1, R.string.traininggroup_weight_training),
  CARDIO_TRAINING(2, R.string.traininggroup_cardio),
  STRETCHING(3, R.string.traininggroup_stretching);

  private final int value;
  private final int nameRes;

  TrainingGroup(int value, int nameRes) {
    this.value = value;
    this.nameRes = nameRes;
  }

  @Override
  public int getDescriptionRes() {
    return -1;
  }

  @Override
  public int getLabelRes() {
    return nameRes;
  }

  @Override
  public String getTitle() {
    return String.valueOf(value);
  }

  @Override
  public int getPosition() {
    return value;
  }

  /**
   * Compares getPosition with the unboxed argument. The null check comes before the unboxing
   * comparison, so null returns null rather than throwing, as does any number outside 1..3, e.g.
   * fromValue(0).
   */
  public static TrainingGroup fromValue(Integer value) {
    for (TrainingGroup e : values()) {
      if (value != null && e.getPosition() == value) {
        return e;
      }
    }
    return null;
  }
}
