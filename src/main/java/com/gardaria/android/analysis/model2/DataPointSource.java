package com.gardaria.android.analysis.model2;

import java.util.ArrayList;

/**
 * Time-based lookup of data points, with single-point queries for neighbours of a given time.
 */
public interface DataPointSource {

    public ArrayList<DataPoint> getDataPointsBetween(k.c.a.b start, k.c.a.b end);

    public DataPoint getFirstDataPointBefore(k.c.a.b time);

    public DataPoint getFirstDataPointAfter(k.c.a.b time);

    public DataPoint getFirstDataPoint();

    public DataPoint getRecentDataPoint();

    public DataPoint createDataPoint();
}
