/*
 * Each page reads its position and height from its arguments and asks the parent
 * AnalysisPagerFragment for the PeriodSummary at that position. It wraps the summary in a
 * ValueChart, whose view becomes the page. A new chart is built on every view creation and
 * released in onDestroyView, so a chart lives exactly as long as its view. Both events go out
 * through the shared EventBus.
 */
package com.gardaria.android.analysis.body.graph;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.gardaria.android.analysis.chart.ValueChart;
import com.gardaria.android.analysis.graph.AnalysisGraphBase;
import com.gardaria.android.analysis.graph.AnalysisPagerFragment;
import com.gardaria.android.analysis.model2.PeriodSummary;
import com.gardaria.android.d.a.label.ValueItem;
import com.gardaria.android.f.event.EventBus;

/**
 * One page of an analysis pager: the chart of the period at its position, drawn as tall as the
 * pager. The period comes from the AnalysisPagerFragment that holds the pager. A tap on the chart
 * posts AnalysisGraphBase, and the page title is posted as a ValueItem.
 */
public class BodyAnalysisPagerItemFragment extends Fragment {

    private ValueChart chart;

    /**
     * The values go into the argument bundle so they survive when the fragment manager recreates
     * the page; pages must be made here, because onCreateView reads them without a null check.
     */
    public static Fragment newInstance(int position, float height) {
        Fragment fragment = new BodyAnalysisPagerItemFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putFloat("height", height);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments is null for a page not built by newInstance, and this line would then
        // throw.
        int position = getArguments().getInt("position");
        float height = getArguments().getFloat("height");

        // The chart is built each time the view is, so a page recreated after a mode change
        // draws the summary as it is now.
        PeriodSummary summary = ((AnalysisPagerFragment<?>) getParentFragment()).getDataPoint(position);
        chart = new ValueChart(summary, height);

        View view = chart.getView();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.post(new AnalysisGraphBase());
            }
        });

        // Posted on every view creation, so a recreated page announces its title again.
        EventBus.post(new ValueItem(summary.formatLabel("pageTitle")));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the chart's bitmap together with the view. The field is cleared because the next
        // onCreateView builds a fresh chart.
        chart.releaseBitmap();
        chart = null;
    }
}
