/*
 * Lists four training units, with no getters and no stored values.
 */
package com.gardaria.android.core.model.filter;

public enum TrainingUnit {
  REPETITION(1),
  DURATION(2),
  WEIGHT(3),
  BREAK_TIMER(4);

  TrainingUnit(Integer value) {
    value.intValue();
  }
}
