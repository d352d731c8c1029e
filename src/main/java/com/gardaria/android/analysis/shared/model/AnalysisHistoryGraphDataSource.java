/*
 * Adapts body-analysis records from a DAO into the generic DataPoint objects a history graph
 * reads. Each query method asks the DAO for documented records and passes the result through one
 * mapper. The mapper copies the date, documented flag, quantity and unit, and keeps the source
 * record as the tag. Most queries filter by the single type given to the constructor, but
 * getRecentDataPoint uses the list set through setCategoryEnums.
 */
package com.gardaria.android.analysis.shared.model;

import com.gardaria.android.analysis.body.model.BodyAnalysisDataPoint;
import com.gardaria.android.analysis.body.model.store.BodyAnalysisDataPointDao;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.analysis.model2.DataPoint;
import com.gardaria.android.analysis.model2.DataPointSource;
import com.gardaria.android.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class AnalysisHistoryGraphDataSource implements DataPointSource {

    private AnalysisType categoryEnum;
    /**
     * Read only by getRecentDataPoint; the constructors leave it null until setCategoryEnums is
     * called.
     */
    private List<AnalysisType>  categoryEnums;

    private BodyAnalysisDataPointDao service;

    /**
     * Builds its own DAO; the second constructor lets a caller supply one instead.
     */
    public AnalysisHistoryGraphDataSource(AnalysisType categoryEnum) {
        this(categoryEnum, new BodyAnalysisDataPointDao());
    }

    public AnalysisHistoryGraphDataSource(AnalysisType categoryEnum, BodyAnalysisDataPointDao service) {
        this.categoryEnum = categoryEnum;
        this.service = service;
    }

    public AnalysisType getCategoryEnum() {
        return categoryEnum;
    }

    public void setCategoryEnum(AnalysisType categoryEnum) {
        this.categoryEnum = categoryEnum;
    }

    public List<AnalysisType> getCategoryEnums() {
        return categoryEnums;
    }

    public void setCategoryEnums(List<AnalysisType> categoryEnums) {
        this.categoryEnums = categoryEnums;
    }

    @Override
    public DataPoint createDataPoint() {
        return new DataPoint();
    }

    /**
     * Null in gives null out, so a lookup with no match reaches the caller as null rather than as
     * an empty point.
     */
    private DataPoint convertDataPointToPointModel(BodyAnalysisDataPoint point) {
        if (point == null) {
            return null;
        }
        DataPoint dataPoint = createDataPoint();
        dataPoint.setTime(new DateTime(point.getDate()));
        dataPoint.setSelected(point.isDocumented());
        dataPoint.setValue(point.getQuantity());
        dataPoint.setLabel(point.getUnit());
        // The tag keeps the source record, so graph code can get back from a drawn point to the
        // stored entry.
        dataPoint.setTag(point);
        return dataPoint;
    }

    private ArrayList<DataPoint> convertDataPointsToPointModels(List<BodyAnalysisDataPoint> analyzedDataPoints) {
        ArrayList<DataPoint> models = new ArrayList<>();
        // Yields one model per record in the DAO's order; a null record would become a null
        // element here.
        for(BodyAnalysisDataPoint point: analyzedDataPoints) {
            models.add(this.convertDataPointToPointModel(point));
        }
        return models;
    }

    @Override
    public ArrayList<DataPoint> getDataPointsBetween(DateTime start, DateTime end) {
        List<BodyAnalysisDataPoint> analyzedDataPoints =
            this.service.getDocumentedBetween(start, end, this.categoryEnum);
        return this.convertDataPointsToPointModels(analyzedDataPoints);
    }

    @Override
    public DataPoint getFirstDataPointBefore(DateTime end) {
        // Wraps the single configured type in a one-element list for the DAO overload that takes a
        // list.
        List<AnalysisType> anaTypes = new ArrayList<AnalysisType>();
        anaTypes.add(this.categoryEnum);
        BodyAnalysisDataPoint point = this.service.getFirstDocumentedAfter(end, anaTypes);
        return this.convertDataPointToPointModel(point);
    }

    @Override
    public DataPoint getFirstDataPointAfter(DateTime start) {
        // Widens the bound to the end of the given day before querying.
        DateTime p0 = DateUtil.endOfDay(start);
        BodyAnalysisDataPoint point = this.service.getFirstDocumentedBefore(p0, this.categoryEnum);
        return this.convertDataPointToPointModel(point);
    }

    @Override
    public DataPoint getFirstDataPoint() {
        // The bound is the start of the day containing epoch millisecond zero.
        DateTime p0 = DateUtil.startOfDay(new DateTime(0L));
        BodyAnalysisDataPoint point = this.service.getFirstDocumentedBefore(p0, this.categoryEnum);
        return this.convertDataPointToPointModel(point);
    }

    @Override
    public DataPoint getRecentDataPoint() {
        // The bound is the end of the current day, taken from DateUtil's clock.
        DateTime p0 = DateUtil.endOfDay(new DateTime(DateUtil.currentMillis()));
        BodyAnalysisDataPoint point = this.service.getFirstDocumentedAfter(p0, this.categoryEnums);
        return this.convertDataPointToPointModel(point);
    }
}
