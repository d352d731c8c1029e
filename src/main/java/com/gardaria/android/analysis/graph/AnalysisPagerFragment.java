/*
 * An abstract fragment that hosts a ViewPager of analysis pages with a sliding tab strip, and
 * shows the diff, start and actual values for the selected page. setupPager builds an
 * AnalysisPagerAdapter from the settings and dataModel fields, so subclasses must set both first.
 * The adapter is attached only after the pager's first layout, once the pager's measured height is
 * known. After that, every page change calls the subclass's onPageSelected and then copies the
 * page's PeriodSummary strings into the value and unit views.
 */
package com.gardaria.android.analysis.graph;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.gardaria.android.R;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.analysis.model2.PeriodSummary;
import com.gardaria.android.analysis.shared.model.series.HistoryRangeCalculator;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.element.CustomPagerSlidingTabStrip;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.util.DeviceUtil;

public abstract class AnalysisPagerFragment<T extends View> extends AbstractFragment<T> {

    /**
     * Assigned in setupPager, so it is null before that call.
     */
    protected ViewPager pager;

    private static final String TAG = AnalysisPagerFragment.class.getSimpleName();
    /**
     * Created inside the layout callback, so it stays null until the pager has been laid out with
     * a non-null contentView.
     */
    protected ViewPager.OnPageChangeListener pageChangeListener;
    protected AnalysisPagerAdapter adapter;
    /**
     * Index of the page that is shown and selected when the pager is first attached.
     */
    protected int currentPosition;
    /**
     * Passed to the adapter constructor in setupPager, so it must be set before setupPager runs.
     */
    protected AnalysisType settings;
    protected HistoryRangeCalculator dataModel;

    /**
     * Called on each page change before the value views are refreshed, and once for
     * currentPosition when the pager is first attached.
     */
    abstract protected void onPageSelected(int position);

    /**
     * An empty unit hides all three unit views; any other unit is written into all three. unit
     * must not be null, since equals is called on it.
     */
    private void setUnitLabel(String unit) {
        TextView tvDiffUnit = (TextView) contentView.findViewById(R.id.analysis_pager_fragment_view__diff_unit);
        TextView tvStartUnit = (TextView) contentView.findViewById(R.id.analysis_pager_fragment_view__start_unit);
        TextView tvActualUnit = (TextView) contentView.findViewById(R.id.analysis_pager_fragment_view__actual_unit);

        if (unit.equals("")) {
            tvDiffUnit.setVisibility(View.GONE);
            tvStartUnit.setVisibility(View.GONE);
            tvActualUnit.setVisibility(View.GONE);
        } else {
            tvDiffUnit.setVisibility(View.VISIBLE);
            tvDiffUnit.setText(unit);
            tvStartUnit.setVisibility(View.VISIBLE);
            tvStartUnit.setText(unit);
            tvActualUnit.setVisibility(View.VISIBLE);
            tvActualUnit.setText(unit);
        }
    }

    private void showValuesAt(int position) {
        // The adapter builds the page summary if it does not exist yet, so values can be read for
        // a page that has not been displayed.
        PeriodSummary data = adapter.getOrCreatePage(position);

        setUnitLabel(data.formatLabel("unitLabel"));

        TextView tv = (TextView) contentView.findViewById(R.id.analysis_pager_fragment_view__diff_value);
        tv.setText(data.getDiffValue());


        tv = (TextView) contentView.findViewById(R.id.analysis_pager_fragment_view__actual_value);
        tv.setText(data.getActualValue());

        tv = (TextView) contentView.findViewById(R.id.analysis_pager_fragment_view__start_value);
        tv.setText(data.getStartValue());

    }

    /**
     * Returns null, after logging an error, when called before setupPager has created the adapter.
     */
    public PeriodSummary getDataPoint(int position) {
        PeriodSummary viewData = null;
        if (adapter != null) {
            viewData = adapter.getOrCreatePage(position);
        } else {
            TrackingLogger.logMessage(Log.ERROR, TAG, "ViewModel was null, should not happen. AnalysisPagerAdapter was null");
        }
        return viewData;
    }

    /**
     * Requires contentView to contain the pager and tab strip views.
     */
    protected void setupPager() {
        pager = (ViewPager) contentView.findViewById(R.id.analysis_pager_fragment_view__pager);
        adapter = new AnalysisPagerAdapter(getChildFragmentManager(), settings, dataModel);

        // The adapter is attached here rather than immediately because it needs the pager's
        // measured height.
        pager.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(pager) {

            @Override
            public void onLayoutReady() {
                adapter.setSelectedTab(pager.getHeight());
                pager.setAdapter(adapter);

                // contentView may already be null when layout completes; in that case the tabs and
                // the listener are never set up.
                if (contentView != null) {
                    CustomPagerSlidingTabStrip tabs = (CustomPagerSlidingTabStrip) contentView.findViewById(R.id.analysis_pager_fragment_view__tabs);
                    tabs.setDividerColor(0); // remove dividers
                    tabs.setShouldExpand(true);
                    tabs.setTabPaddingLeftRight(0);
                    tabs.setTabSwitch(true);
                    tabs.setActivateTextColor(getResources().getColor(R.color.loox_white));

                    // The indicator is 4 dp converted to pixels, while the underline height below
                    // is a raw 1 pixel.
                    tabs.setIndicatorHeight(DeviceUtil.dpToPixelsBoxed(4));
                    tabs.setIndicatorColor(getResources().getColor(R.color.loox_white));
                    tabs.setDeactivateTextColor(getResources().getColor(R.color.loox_blue));
                    tabs.setUnderlineColor(getResources().getColor(R.color.loox_blue_grey_dark));
                    tabs.setUnderlineHeight(1);
                    tabs.setViewPager(pager);

                    pageChangeListener = new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            AnalysisPagerFragment.this.onPageSelected(position);
                            showValuesAt(position);
                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int arg0) {
                        }
                    };

                    // The listener goes on the tab strip, which received the pager in setViewPager
                    // just above.
                    tabs.setOnPageChangeListener(pageChangeListener);
                    pager.setCurrentItem(currentPosition);
                    // Called directly so the subclass and the value views also react to the
                    // initial page, not only to later page changes.
                    pageChangeListener.onPageSelected(currentPosition);
                }
            }
        });
    }
}
