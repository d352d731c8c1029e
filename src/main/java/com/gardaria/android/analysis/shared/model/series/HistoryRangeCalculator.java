/*
 * Turns a DataPointSource into the series a history chart draws. It works out where a chart range
 * starts and spaces label dates evenly across that range. It also builds a one-point-per-day list
 * in which days without a record are filled with interpolated points. Real records are flagged
 * selected and filled points are not. Gap filling anchors on the last record before the range and
 * on the first record after it, so the line carries on across both edges.
 */
package com.gardaria.android.analysis.shared.model.series;

import com.gardaria.android.analysis.model.AnalysisTimeRange;
import com.gardaria.android.analysis.model2.DataPoint;
import com.gardaria.android.analysis.model2.DataPointSource;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

public class HistoryRangeCalculator {
    private DataPointSource dataSource;

    public HistoryRangeCalculator(DataPointSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * For WEEK the start is six days before endDate, giving seven days counted inclusively; MONTH
     * goes back 28 days and THREEMONTHS goes back 84. ALL starts at the first recorded point but
     * is widened to a week when the history is shorter. For example, a first point three days
     * before endDate becomes endDate minus 6. With no points, getFirstDate returns null, and Joda
     * reads new DateTime(null) as the current instant.
     */
    public DateTime getRangeStart(AnalysisTimeRange range, DateTime endDate) {
        DateTime chartBegin = new DateTime(getFirstDate());
        DateTime now = new DateTime(DateUtil.calendarNow().getTimeInMillis());
        DateTime graphStartDate = new DateTime(endDate);

        switch (range) {
            case ALL:

                if (DateUtil.countDaysBetween(chartBegin, endDate) < 7) {
                    chartBegin = graphStartDate.minusDays(6);
                }
                break;
            case WEEK:
                chartBegin = graphStartDate.minusDays(6);
                break;
            case MONTH:
                chartBegin = graphStartDate.minusDays(28);
                break;
            case THREEMONTHS:
                chartBegin = graphStartDate.minusDays(84);
                break;
            default:
                // Any range not listed above starts at the current time.
                chartBegin = now;
        }
        return chartBegin;
    }

    public DataPointSource getDataSource() {
        return dataSource;
    }

    public DateTime getFirstDate() {
        DataPoint point = dataSource.getFirstDataPoint();
        // Returns null when the source has no points.
        return point != null ? new DateTime(point.getTime()) : null;
    }

    public DataPoint getRecentDataPoint() {
        return dataSource.getRecentDataPoint();
    }

    public ArrayList<DataPoint> getAllDataPointsReversed() {
        // Fetches everything from the epoch to the end of today, then reverses the order in which
        // the source returned it.
        ArrayList<DataPoint> historyPoints = getDataSource().getDataPointsBetween(new DateTime(0), DateUtil.endOfDay(DateUtil.todayDateTime()));
        Collections.reverse(historyPoints);
        return historyPoints;
    }

    public List<DateTime> getDatesBetween(int dataPointCount, DateTime startDate, DateTime endDate) {
        List<DateTime> dates = new ArrayList<DateTime>();

        // 2.0. Calculate the number of days between start and endtime
        int daysBetween = DateUtil.countDaysBetweenNoon(startDate, endDate);
        // 2.1 Calculate a step value that shows a point every n days
        float daysReductionStep = computeStep(dataPointCount, daysBetween);
        // The step is in days, so it is scaled to seconds to allow fractional-day spacing.
        int secInDay = 60 * 60 * 24;

        // For example, with 5 points over 8 days the step is 2.0 and each move is 172800 seconds.
        // With 4 points over 7 days the step is about 2.333, which rounds to 201600 seconds. Each
        // stored date is snapped back to noon, but the running date keeps the unsnapped sum.
        DateTime date = DateUtil.noonOf(startDate);
        for (int i = 0; i < dataPointCount; i++) {
            dates.add(i, DateUtil.noonOf(date));
            int daySteps = MathUtil.roundHalfUp(secInDay * daysReductionStep);
            date = DateUtil.addSeconds(date, daySteps);
        }
        return dates;
    }

    /**
     * Delegates to collectSeries; only the start and end affect the result.
     */
    public List<DataPoint> getDataPoints(DateTime start, DateTime end, int chartnum) {
        return collectSeries(start, end);
    }

    public DataPoint getFirstDataPointBefore(DateTime date) {
        return dataSource.getFirstDataPointBefore(date);
    }

    /**
     * If there is no anchor point before the gap, the filled points carry a null value and no
     * slope. If neither anchor exists, nothing is added.
     */
    private void fillGapBetween(List<DataPoint> dataPoints, DataPoint start, DataPoint end, DateTime startTime,
                                DateTime endTime) {
        Float refValue = null;

        if (start != null) {
            refValue = start.getValue();
        } else if (end != null) {
            refValue = null;
        } else {
            return;
        }
        Double slope = interpolationSlope(start, end);

        // The next line will correct the location of the interpolated line, not its slope
        if (slope != null) {
            // Shifts the start value from the anchor's day to the first missing day. For example,
            // with an anchor of 70 on Monday and a slope of 0.5, a gap starting Tuesday begins at
            // 70.5.
            int daysBetween = DateUtil.countDaysBetweenNoon(new DateTime(start.getTime()), startTime);
            refValue = (float) (start.getValue() + ((double) (daysBetween) * slope));
        }

        addInterpolatedPoints(dataPoints, refValue, slope, startTime, endTime);
    }

    private void addInterpolatedPoints(List<DataPoint> dataPoints, Float valueStart, Double slope, DateTime startTime, DateTime endTime) {
        // Adds one point per day from startTime up to, but not including, endTime's day. The value
        // grows by the slope each day, so Tuesday, Wednesday and Thursday get 70.5, 71 and 71.5
        // before a real 72 on Friday.
        int dayCount = DateUtil.countDaysBetweenNoon(startTime, endTime);
        Float addValue = valueStart;

        for (int i = 0; i < dayCount; i++) {
            DataPoint point = dataSource.createDataPoint();
            point.setTime(startTime);
            point.setSelected(false);
            if (slope != null) {
                addValue = (float) (valueStart + (slope * i));
            }
            point.setValue(addValue);
            dataPoints.add(point);
            // Joda DateTime is immutable, so reassigning startTime leaves the time already set on
            // each earlier point unchanged.
            startTime = startTime.plusDays(1);
        }
    }

    /**
     * Returns the value change per day between the two anchors. For example, 70 on Monday and 72
     * on Friday give 2 / 4 = 0.5, taking countDaysBetweenNoon as 4 for that span. Without both
     * anchors there is no slope.
     */
    private Double interpolationSlope(DataPoint start, DataPoint end) {
        if (start == null || end == null) {
            return null;
        }

        int daysBetween = DateUtil.countDaysBetweenNoon(new DateTime(start.getTime()), new DateTime(end.getTime()));

        float rise = end.getValue() - start.getValue();
        double result = rise / daysBetween;

        return result;
    }


    private List<DataPoint> collectSeries(DateTime startTime, DateTime endTime) {
        // The range becomes the start of the first day up to the start of the day after end, so
        // the whole last day is included.
        startTime = DateUtil.startOfDay(startTime);
        endTime = DateUtil.startOfDay(endTime).plusDays(1);

        DataPointSource dataPointSource = getDataSource();

        Iterator<DataPoint> it = dataPointSource.getDataPointsBetween(startTime, endTime).iterator();

        List<DataPoint> dataPoints = new ArrayList<DataPoint>();
        // The last record before the range is the interpolation anchor for any gap at the range's
        // front.
        DataPoint nextStartingPoint = dataPointSource.getFirstDataPointBefore(startTime);
        DataPoint point;
        // lastSearch is the next day a record is expected on; it starts at noon of the first day.
        DateTime lastSearch = DateUtil.noonOf(startTime);
        DateTime lastCollectedTime = null;

        String res;

        while (it.hasNext()) {
            point = it.next();
            DateTime firstTime = DateUtil.noonOf(new DateTime(point.getTime()));

            // Only the previous collected day is remembered, so this drops just repeats of the day
            // added last.
            if (firstTime.equals(lastCollectedTime)) {
                // to ensure the uniqueness, we have to drop this point if a point was added over from the edge.
                continue;
            }

            // 1. If this is not equal to the next boot strap point to search for,
            // we need to insert a marker
            res = DateUtil.compareTimes(firstTime.getMillis(), lastSearch.getMillis());
            if (res == "after") {
                // When the record lies past the expected day, the days in between are filled
                // before the record itself is added.
                fillGapBetween(dataPoints, nextStartingPoint, point, lastSearch, firstTime);

            }
            // 2. Insert the actual value
            point.setSelected(true);
            dataPoints.add(point);

            // Store the last inserted element as is starting point for the bootstrap
            nextStartingPoint = point;
            lastCollectedTime = firstTime;

            // next boot strap point to search for is
            lastSearch = new DateTime(nextStartingPoint.getTime()).plusDays(1);

            // the loop will find / add further data
        }

        res = DateUtil.compareTimes(lastSearch.getMillis(), endTime.getMillis());

        // When the records stop before the range end, the first record after the range serves as
        // the far anchor. The trailing days are filled up to endTime.
        if (res == "before") {
            // fill the gap up to the end of the range
            point = dataPointSource.getFirstDataPointAfter(endTime);

            fillGapBetween(dataPoints, nextStartingPoint, point, lastSearch, endTime);
        }

        return dataPoints;
    }

    /**
     * Spreads daysBetween over count - 1 intervals so the first and last dates land on the range
     * ends; for 5 points over 8 days the step is 2.0. With fewer than two points the step defaults
     * to one day.
     */
    private float computeStep(int count, int daysBetween) {
        int limit = count - 1;
        float ret;

        if (limit >= 1) {
            ret = (float) daysBetween / (float) limit;
        } else {
            // fewer than two points.
            ret = 1;
        }

        return ret;
    }
}
