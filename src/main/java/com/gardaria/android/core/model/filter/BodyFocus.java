/*
 * Lists body areas a training can focus on, each carrying a numeric position, a text key, a label
 * resource and a sort order. getTitle and toString both return the key, getPosition returns the
 * number, and getDescriptionRes returns -1 for every constant because no description resource is
 * held.
 */
package com.gardaria.android.core.model.filter;

import com.gardaria.android.R;
import com.gardaria.android.callback.Dimensions;
import com.gardaria.android.callback.Labeled;

public enum BodyFocus implements Labeled, Dimensions {
  FULL_BODY(0, "full_body", R.string.focusname_full_body, 7),
  CARDIOVASCULAR_SYSTEM(1, "cardiovascular_system", R.string.focusname_cardiovascular_system, -1),
  CHEST(2, "chest", R.string.focusname_chest, 1),
  SHOULDER(3, "shoulder", R.string.focusname_shoulder, 3),
  BACK(4, "back", R.string.focusname_back, 2),
  ABS(5, "abs", R.string.focusname_abs, 6),
  LEGS(6, "legs", R.string.focusname_legs, 5),
  ARMS(7, "arms", R.string.focusname_arms, 4),
  NAPE(8, "nape", R.string.focusname_nape, -1),
  GLUTES(9, "glutes", R.string.focusname_glutes, -1),
  CLAVES(10, "calves", R.string.focusname_calves, -1);

  private final int value;
  private final String key;
  private final int nameRes;

  /**
   * Independent of value: FULL_BODY has value 0 but sort order 7, and four constants hold -1,
   * which getSortOrder passes through unchanged.
   */
  private final int sortOrder;

  BodyFocus(int value, String key, int nameRes, int sortOrder) {
    this.value = value;
    this.key = key;
    this.nameRes = nameRes;
    this.sortOrder = sortOrder;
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
    return key;
  }

  @Override
  public int getPosition() {
    return value;
  }

  public int getSortOrder() {
    return sortOrder;
  }

  @Override
  public String toString() {
    return key;
  }
}
