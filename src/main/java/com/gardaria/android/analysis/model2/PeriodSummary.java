/*
 * An abstract summary of one analysis period: date labels, values, and the start and last values
 * that subclasses turn into the actual, diff and start strings. applyPeriod picks a step in days
 * per item and calls loadPeriod. loadPeriod asks the HistoryRangeCalculator for the dates and data
 * points from the range start through the end of today and hands them to populate. populate fills
 * the lists, chooses the start and last points, and calls refresh. period and dataModel must be
 * set before applyPeriod.
 */
package com.gardaria.android.analysis.model2;

import com.gardaria.android.R;
import com.gardaria.android.analysis.model.AnalysisTimeRange;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.analysis.shared.model.series.HistoryRangeCalculator;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;

abstract public class PeriodSummary {

    /**
     * Null until populate has run.
     */
    protected List<String> labels;
    protected List<Float> values;
    protected boolean highlighted;
    /**
     * Both start at 0 and keep their previous value whenever populate finds no matching point.
     */
    protected Float firstValue = 0.0f;
    protected Float lastValue = 0.0f;
    /**
     * Updated only when the last loaded point falls on today; otherwise the previous value
     * remains.
     */
    protected boolean hasSelection;
    protected String actualValue;
    protected String diffValue;
    protected String startValue;
    protected HistoryRangeCalculator dataModel;
    protected AnalysisTimeRange period;
    /**
     * Becomes true when the earliest recorded date is today, and is never reset to false.
     */
    private boolean outOfRange = false;
    private boolean dayView = false;

    public Float getLastValue() {
        return this.lastValue;
    }

    public String getActualValue() {
        return this.actualValue;
    }

    abstract public String formatValue(float d);

    abstract public String formatLabel(String what);

    abstract public void refresh();

    abstract public AnalysisType getSettings();

    public List<String> getLabels() {
        return this.labels;
    }

    public String getDiffValue() {
        return this.diffValue;
    }

    public String getStartValue() {
        return this.startValue;
    }

    public AnalysisTimeRange getPeriod() {
        return this.period;
    }

    public List<Float> getValues() {
        return this.values;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public boolean isDayView() {
        return this.dayView;
    }

    public boolean hasSelection() {
        return this.hasSelection;
    }

    public boolean isOutOfRange() {
        return this.outOfRange;
    }

    /**
     * Days per item: DAY uses 1, WEEK and THREEMONTHS use 7, MONTH and ALL use 5. period must not
     * be null, since a switch on a null enum throws NullPointerException.
     */
    public void applyPeriod() {
        switch (this.period) {
            case DAY:
                loadPeriod(1);
                this.dayView = true;
                break;
            case WEEK:
                loadPeriod(7);
                break;
            case THREEMONTHS:
                loadPeriod(7);
                break;
            case MONTH:
                loadPeriod(5);
                break;
            case ALL:
                loadPeriod(5);
                break;
        }
    }

    /**
     * The range runs from the start of the day returned by getRangeStart to the end of today, so
     * today's points are included.
     */
    protected void loadPeriod(final int daysPerItem) {
        org.joda.time.DateTime timeNow = DateUtil.endOfDay(new org.joda.time.DateTime(DateUtil.currentMillis()));
        org.joda.time.DateTime zeroTime = DateUtil.startOfDay(dataModel.getRangeStart(this.period, timeNow));

        List<org.joda.time.DateTime> dates = dataModel.getDatesBetween(daysPerItem, zeroTime, timeNow);
        List<DataPoint> dataPoints = dataModel.getDataPoints(zeroTime, timeNow, 0);

        org.joda.time.DateTime first = dataModel.getFirstDate();

        if (first != null) {
            first = DateUtil.noonOf(first); // for comparing times
        }

        // The point just before the range start, used as the baseline outside the day view.
        DataPoint rawStartPoint = dataModel.getFirstDataPointBefore(zeroTime);

        populate(dates, dataPoints, first, rawStartPoint);
    }

    protected void populate(List<org.joda.time.DateTime> dates, List<DataPoint> dataPoints, org.joda.time.DateTime first, DataPoint rawStartPoint) {
        // if the last data point is from today, remember whether it is selected
        if (dataPoints.size() > 0) {
            // When the last point is not from today, hasSelection is left unchanged.
            DataPoint last = dataPoints.get(dataPoints.size() - 1);
            if (DateUtil.isToday(last.getTime())) {
                if (last.isSelected()) {
                    hasSelection = true;
                } else {
                    hasSelection = false;
                }
            }
        }

        // collect the date labels and the values
        DataPoint startPoint = null; // the first selected DataPoint or the raw start point
        DataPoint lastPoint = null; // the last selected DataPoint

        List<String> dateLabels = new ArrayList<>();
        List<Float> dataLabels = new ArrayList<>();

        for (int i = 0; i < dataPoints.size(); i++) {
            DataPoint p = dataPoints.get(i);
            // Normalised to noon so that contains matches the exact instants in dates.
            org.joda.time.DateTime pointDate = DateUtil.noonOf(new org.joda.time.DateTime(p.getTime())); // for comparison of dates

            // A label is added only for points whose date is in dates, while a value is added for
            // every point.
            if (dates.contains(pointDate)) {
                if (DateUtil.isToday(pointDate)) {
                    dateLabels.add(TranslationUtil.getStringMaybeUpper(R.string.today, true));
                } else {
                    dateLabels.add(DateUtil.formatDayMonth(pointDate.getMillis()));
                }
            }

            // The first selected point becomes the start and the last selected point becomes the
            // last. For example, with points 1 and 3 selected out of 0 to 4, the start is point 1
            // and the last is point 3.
            if (p.isSelected()) {
                if (startPoint == null) {
                    startPoint = p;
                }

                lastPoint = p;
            }

            dataLabels.add(p.getValue());
        }

        if (first != null) {
            String dCompareTimes = DateUtil.compareTimes(first.getMillis(), DateUtil.noonOf(new org.joda.time.DateTime(DateUtil.currentMillis())).getMillis());
            switch (dCompareTimes) {
                case "equal":
                case "before":
                    break;
                default:
                    break;
            }
            // Compared with today's noon, so this is true only when the data begins today.
            if (first.isEqual(DateUtil.noonOf(new org.joda.time.DateTime()))) {
                outOfRange = true;
            }
        }

        // Outside the day view, the point before the range replaces the first selected point as
        // the start.
        if (rawStartPoint != null && !(period == AnalysisTimeRange.DAY)) {
            // use the raw start point if there is one
            startPoint = rawStartPoint;
        }

        // outside the day view, fall back to the start point when nothing is selected
        if (lastPoint == null && period != AnalysisTimeRange.DAY) {
            lastPoint = startPoint;
        }

        // In the day view, with nothing selected and no selected start, firstValue stays as it was
        // (0 by default).
        if (startPoint != null) {
            firstValue = startPoint.getValue();
        }

        if (lastPoint != null) {
            this.lastValue = lastPoint.getValue();
        }

        // refresh runs after firstValue and lastValue are set but before labels and values are
        // replaced. During refresh, getLabels and getValues therefore still return the previous
        // lists, or null on the first call.
        this.refresh();

        this.labels = dateLabels;
        this.values = dataLabels;
    }
}
