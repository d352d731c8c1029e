/*
 * Looks up DataPoints by time: the points in a range, the nearest point before or after a time,
 * the earliest and most recent points, and a factory for new points.
 */
package com.gardaria.android.analysis.model2;

import java.util.ArrayList;

public interface DataPointSource {

    public ArrayList<DataPoint> getDataPointsBetween(org.joda.time.DateTime start, org.joda.time.DateTime end);

    public DataPoint getFirstDataPointBefore(org.joda.time.DateTime time);

    public DataPoint getFirstDataPointAfter(org.joda.time.DateTime time);

    public DataPoint getFirstDataPoint();

    public DataPoint getRecentDataPoint();

    public DataPoint createDataPoint();
}
