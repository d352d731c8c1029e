/*
 * Shows a paged history chart for one body-analysis category taken from the arguments. The pager
 * starts on page 1 when the first documented value is at least three weeks old and on page 0
 * otherwise. Pager setup is skipped entirely when no documented value exists. Page changes and
 * graph taps are sent to analytics. A tap on the graph area arrives through an Otto bus
 * subscription and opens the value list for the current page's period and category. The current
 * page index is written back into the arguments on pause.
 */
package com.gardaria.android.analysis.body.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.analysis.body.model.BodyAnalysisBusiness;
import com.gardaria.android.analysis.body.model.BodyAnalysisDataPoint;
import com.gardaria.android.analysis.shared.model.AnalysisHistoryGraphDataSource;
import com.gardaria.android.analysis.shared.model.series.HistoryRangeCalculator;
import com.gardaria.android.analytics.AnalysisEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.analysis.model2.PeriodSummary;
import com.gardaria.android.analysis.graph.AnalysisGraphBase;
import com.gardaria.android.analysis.graph.AnalysisPagerFragment;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.d.a.label.ValueItem;
import com.gardaria.android.util.DateUtil;

public class MeasureFragment extends AnalysisPagerFragment<LinearLayout> {
    @Override
    public void onPause() {
        super.onPause();
        // The index is stored as a string under "index". It falls back to "0" when no pager
        // exists, for example when initFragment found no documented value and never called
        // setupPager.
        String currentIndex = null;
        if (this.pager != null) {
            currentIndex = String.valueOf(this.pager.getCurrentItem());
        }else {
            currentIndex = "0";
        }
        this.arguments.putString("index", currentIndex);
    }

    @Override
    protected void onPageSelected(int position) {
        PeriodSummary d = this.getDataPoint(position);
        AnalysisEvents.analysisChartTab(d.getPeriod(), this.settings);
    }

    @com.squareup.otto.Subscribe
    public void onGraphAreaClicked(AnalysisGraphBase graph) {
        // Takes the adapter's page for the pager's current position, so the period passed to the
        // value list is the one on screen.
        PeriodSummary d = this.adapter.getOrCreatePage(this.pager.getCurrentItem());
        AppContextHolder.getActivity().showFragment(ValueListFragment.newInstance(d.getPeriod(), this.settings));
        AnalysisEvents.analysisChartTouch(0, this.settings);
    }

    @Override
    protected void initFragment() {
        // Clears the category that MeasureInputFragment records after a save. MeasureListFragment
        // and WidgetFragment jump straight to this chart while it is set, so without this reset
        // they would keep redirecting every time they open.
        MeasureInputFragment.lastCategory = AnalysisType.NONE;

        this.settings = (AnalysisType) this.arguments.getSerializable("category");

        BodyAnalysisBusiness measureBusiness = new BodyAnalysisBusiness();
        BodyAnalysisDataPoint firstMeasure = measureBusiness.getFirstDocumentedDataPoint(this.settings);
        if (firstMeasure != null) {
            AnalysisHistoryGraphDataSource source = new AnalysisHistoryGraphDataSource(this.settings);
            this.dataModel = new HistoryRangeCalculator(source);
            // Example: a first value documented five weeks before today gives weeks = 5, so the
            // pager opens at position 1. One documented two weeks ago gives 2, so it opens at
            // position 0.
            int weeks = DateUtil.countWeeksBetween(firstMeasure.getDateAsDateTime(), DateUtil.todayDateTime());
            if (weeks >= 3) {
                this.currentPosition = 1;
            }else {
                this.currentPosition = 0;
            }

            // Runs only after dataModel and currentPosition have been assigned, because the pager
            // is built from both.
            this.setupPager();
        }
    }

    @com.squareup.otto.Subscribe
    public void setTitleEvent(ValueItem item) {
        this.viewController.setTitle(item.getTitle());
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logBodyMeasurementAnalysisChart(0, this.settings);
    }

    public static Fragment newInstance(AnalysisType settings) {
        Fragment fragment = new MeasureFragment();
        Bundle args = new Bundle();
        args.putSerializable("category", settings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public LinearLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.contentView = this.inflateView(R.layout.analysis_pager_fragment_view, container);

        // The shared pager layout has a toggle row, which this chart hides.
        View toggleContainer = this.contentView.findViewById(R.id.analysis_pager_fragment_view__toggle_container);
        toggleContainer.setVisibility(View.GONE);

        return this.contentView;
    }
}
