/*
 * Shows every stored data point of one category as rows inside a scroll view, in the order
 * returned by getAllDataPointsReversed. The category is read from the arguments under "category".
 * refreshContent reports the list screen to analytics for that category.
 */
package com.gardaria.android.analysis.body.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.analysis.shared.model.AnalysisHistoryGraphDataSource;
import com.gardaria.android.analysis.shared.model.series.HistoryRangeCalculator;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.analysis.model2.DataPoint;
import com.gardaria.android.analysis.model.AnalysisTimeRange;
import com.gardaria.android.analysis.model.AnalysisType;

import java.util.List;

public class ValueListFragment extends AbstractFragment<ScrollView> {
    private AnalysisType category;
    
    @Override
    protected void initFragment() {
        // Reads the category through getArguments(). newInstance stores it there beside a time
        // range.
        this.category = (AnalysisType) this.getArguments().getSerializable("category");
        AnalysisHistoryGraphDataSource source = new AnalysisHistoryGraphDataSource(this.category);
        HistoryRangeCalculator model = new HistoryRangeCalculator(source);
        List<DataPoint> points = model.getAllDataPointsReversed();

        LinearLayout container = this.contentView.findViewById(R.id.analysis_body_value_list__container);
        // The container is cleared before rows are added, so a repeated initFragment does not
        // duplicate them. An empty result leaves the list empty.
        container.removeAllViews();
        for (DataPoint point : points) {
            // One ValueListItemView row per data point, appended in list order.
            View by = new ValueListItemView(point, container).getView();

            container.addView(by);
        }
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logBodyMeasurementAnalysisList(0, this.category);
    }

    public static Fragment newInstance(AnalysisTimeRange timeRange, AnalysisType category) {
        Bundle args = new Bundle();
        // The time range is stored under "timeRange", next to the category.
        args.putSerializable("timeRange", timeRange);
        args.putSerializable("category", category);
        Fragment fragment = new ValueListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ScrollView onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.contentView = this.inflateView(R.layout.analysis_body_value_list, container);
        return this.contentView;
    }
}
