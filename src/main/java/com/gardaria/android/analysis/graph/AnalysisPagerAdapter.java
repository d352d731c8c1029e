/*
 * Feeds a ViewPager with one fragment per analysis time range and keeps a matching summary model
 * per page. The ranges depend on the analysis type: exercise gets DAY, WEEK, MONTH and ALL, and
 * every other type gets WEEK, MONTH, THREEMONTHS and ALL. Summaries are created lazily through
 * getOrCreatePage and cached by position. setDataChanged controls whether the pager treats
 * existing fragments as stale.
 */
package com.gardaria.android.analysis.graph;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.gardaria.android.analysis.body.graph.BodyAnalysisPagerItemFragment;
import com.gardaria.android.analysis.shared.model.series.HistoryRangeCalculator;
import com.gardaria.android.d.a.bodymeasure.MeasureChartData;
import com.gardaria.android.analysis.model2.PeriodSummary;
import com.gardaria.android.analysis.model.AnalysisTimeRange;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.analysis.summary.ExerciseSummary;

import java.util.ArrayList;
import java.util.List;

public class AnalysisPagerAdapter extends FragmentStatePagerAdapter {

  private final HistoryRangeCalculator analysisModel;
  private final AnalysisType measureType;

  private float selectedTab;
  private boolean dataChanged = false;
  private ArrayList<AnalysisTimeRange> timeRanges;
  /**
   * Index-aligned with timeRanges and prefilled with nulls, so set() by position works before any
   * page exists.
   */
  private List<PeriodSummary> pages = new ArrayList<>();

  public AnalysisPagerAdapter(FragmentManager fragmentManager, AnalysisType measureType, HistoryRangeCalculator model) {

    super(fragmentManager);
    this.measureType = measureType;
    this.analysisModel = model;
    this.timeRanges = this.buildTimeRanges(measureType);

    for (int i = 0; i < this.timeRanges.size(); i++) {
      pages.add(null);
    }
  }

  protected ArrayList<AnalysisTimeRange> buildTimeRanges(AnalysisType measureType) {

    ArrayList<AnalysisTimeRange> result = new ArrayList<>();

    if (measureType == AnalysisType.EXERCISE) {
      result.add(AnalysisTimeRange.DAY);
      result.add(AnalysisTimeRange.WEEK);
      result.add(AnalysisTimeRange.MONTH);
      result.add(AnalysisTimeRange.ALL);
    } else {
      result.add(AnalysisTimeRange.WEEK);
      result.add(AnalysisTimeRange.MONTH);
      result.add(AnalysisTimeRange.THREEMONTHS);
      result.add(AnalysisTimeRange.ALL);
    }

    return result;
  }

  /**
   * Each fragment is built from its position and the selectedTab last set.
   */
  @Override
  public Fragment getItem(int position) {

    return BodyAnalysisPagerItemFragment.newInstance(position, this.selectedTab);
  }

  /**
   * Both range lists hold four entries, matching this fixed count.
   */
  @Override
  public int getCount() {

    return 4;
  }

  public List<PeriodSummary> getPages() {

    return this.pages;
  }

  /**
   * Builds the summary for that range on first request and caches it: ExerciseSummary for exercise
   * analysis, MeasureChartData otherwise.
   */
  public PeriodSummary getOrCreatePage(int position) {

    PeriodSummary page = this.pages.get(position);
    if (page == null) {
      AnalysisTimeRange timeRange = this.timeRanges.get(position);
      if (measureType == AnalysisType.EXERCISE) {
        page = new ExerciseSummary(timeRange, this.analysisModel);
      } else {
        page = new MeasureChartData(timeRange, this.analysisModel);
      }

      this.pages.set(position, page);
    }

    return this.pages.get(position);
  }

  public void setSelectedTab(int position) {

    // used in fragment generation
    this.selectedTab = position;
  }

  public void setDataChanged(boolean v) {

    this.dataChanged = v;
  }

  /**
   * -2 is PagerAdapter.POSITION_NONE. While dataChanged is true every page counts as removed, so
   * notifyDataSetChanged recreates all fragments until setDataChanged(false) is called.
   */
  @Override
  public int getItemPosition(Object object) {

    if (this.dataChanged) {
      return -2;
    }

    return super.getItemPosition(object);
  }

  /**
   * Tab text is the range's title string.
   */
  @Override
  public CharSequence getPageTitle(int position) {

    return this.timeRanges.get(position).toString();
  }
}
