/*
 * Lists three timer kinds and offers no getters.
 */
package com.gardaria.android.core.model.filter;

public enum TimerType {
  NO_TIMER(1),
  BREAK_TIMER(2),
  EXERCISE_TIMER(3);

  TimerType(Integer value) {
    value.intValue();
  }
}
