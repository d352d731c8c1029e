/*
 * Time ranges for analysis pages; toString returns the German title, which the pager shows as tab
 * text.
 */
package com.gardaria.android.analysis.model;

public enum AnalysisTimeRange {

  ALL("Alles", 1),
  WEEK("1 Woche", 2),
  MONTH("1 Monat", 3),
  THREEMONTHS("3 Monate", 4),
  DAY("Heute", 5);

  private String title;

  AnalysisTimeRange(String title, int code) {

    this.title = title;
  }

  @Override
  public String toString() {
    return this.title;
  }
}
