/*
 * Pairs a body-measure category and its display label with one chart data point, from which the
 * date and value are read.
 */
package com.gardaria.android.d.a.bodymeasure;

import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.analysis.model2.DataPoint;

/**
 * Label, category and data point of a body measure entry
 */
public class MeasureItem {
    private DataPoint chartData;
    private String label;
    private final AnalysisType category;

    public MeasureItem(AnalysisType category, String label, DataPoint chartData) {
        this.category = category;
        this.label = label;
        this.chartData = chartData;
    }

    public String getLabel() {
        return label;
    }

    public AnalysisType getCategory() {
        return category;
    }

    public org.joda.time.DateTime getDate() {
        return chartData.getTime();
    }

    public Float getValue() {
        if (chartData.getValue() == null) {
            return null;
        }
        return chartData.getValue();
    }

    /**
     * False when built with a null data point; getDate and getValue read that point without a
     * check.
     */
    public boolean hasData() {
        return chartData != null;
    }
}
