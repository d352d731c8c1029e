/*
 * Runs ORMLite queries and writes against the table mapped from BodyAnalysisDataPoint, fetching
 * the DAO from DatabaseManager's default instance on each call. Every query and write method
 * catches SQLException itself, so callers never see it. After a failure, list queries return an
 * empty list and single-point queries return null. Results are sorted on the date column, which
 * holds epoch millis. The "newest" lookups sort descending and limit the result to one row, while
 * range and category lookups return oldest first.
 */
package com.gardaria.android.analysis.body.model.store;

import android.util.Log;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.gardaria.android.analysis.body.model.BodyAnalysisDataPoint;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.dao2.BaseDao;
import com.gardaria.android.analysis.model.AnalysisType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class BodyAnalysisDataPointDao extends BaseDao<BodyAnalysisDataPoint> {
	
	private static final String TAG = "a";

	public BodyAnalysisDataPointDao() {
		super(BodyAnalysisDataPoint.class);
	}

	/**
	 * ORMLite's createOrUpdate updates the row whose id matches the point and creates a new row
	 * otherwise. A failure is logged with the point and reported, and nothing is rethrown.
	 */
	public void createOrUpdate(BodyAnalysisDataPoint analysisDataPoint) {
		try {
			DatabaseManager.getDefaultInstance().getDao(entityClass)
					.createOrUpdate(analysisDataPoint);
		} catch (SQLException e) {
			TrackingLogger.logMessage(Log.ERROR, TAG, "Error while creating or updating the current analysisDataPoint: " + analysisDataPoint);
			TrackingLogger.reportException(e);
		}
	}

	public List<BodyAnalysisDataPoint> getAll() {
		List<BodyAnalysisDataPoint> list = new ArrayList<>();
		try {
			QueryBuilder<BodyAnalysisDataPoint, ?> builder = DatabaseManager
					.getDefaultInstance().getDao(this.entityClass)
					.queryBuilder();
			// Ascending by date, so the oldest point comes first. If the query fails, the empty
			// list created above is returned.
			builder.orderBy("date", true);
			PreparedQuery<BodyAnalysisDataPoint> query = builder.prepare();
			list = DatabaseManager.getDefaultInstance().getDao(this.entityClass)
					.query(query);
		} catch (SQLException e) {
			TrackingLogger.logMessage(Log.ERROR, TAG, "Error while getting all analysis data");
			TrackingLogger.reportException(e);
		}
		return list;
	}

	public BodyAnalysisDataPoint getLastGirthDataPoint() {
		List<BodyAnalysisDataPoint> list = new ArrayList<>();
		try {
			// Collects the stored codes of eight girth categories, because the category column
			// holds AnalysisType codes rather than enum names.
			ArrayList<Integer> typelist = new ArrayList<>();
			typelist.add(AnalysisType.SIZENECK.getCode());
			typelist.add(AnalysisType.SIZEBICEPS.getCode());
			typelist.add(AnalysisType.SIZEFOREARM.getCode());
			typelist.add(AnalysisType.SIZECHEST.getCode());
			typelist.add(AnalysisType.SIZEWAIST.getCode());
			typelist.add(AnalysisType.SIZEHIPS.getCode());
			typelist.add(AnalysisType.SIZETHIGH.getCode());
			typelist.add(AnalysisType.SIZECALF.getCode());
			QueryBuilder<BodyAnalysisDataPoint, ?> builder = DatabaseManager
					.getDefaultInstance().getDao(this.entityClass)
					.queryBuilder();
			builder.where().in("category", typelist);
			// Descending plus limit 1 yields the single newest point across all eight girth
			// categories. If the query fails, the list stays empty and null is returned.
			builder.orderBy("date", false).limit(1L);
			PreparedQuery<BodyAnalysisDataPoint> query = builder.prepare();
			list = DatabaseManager.getDefaultInstance()
					.getDao(BodyAnalysisDataPoint.class).query(query);
		} catch (SQLException e) {
		}
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	public void createOrUpdateAll(List<BodyAnalysisDataPoint> dataPointList) {
		try {
			// The loop sits inside the try, so the first SQLException ends it. Points before it
			// have already been passed to createOrUpdate, and the rest are skipped.
			for (BodyAnalysisDataPoint bodyAnalysisDataPoint : dataPointList) {
				DatabaseManager.getDefaultInstance().getDao(entityClass)
						.createOrUpdate(bodyAnalysisDataPoint);
			}
		} catch (SQLException e) {
			TrackingLogger.logMessage(Log.ERROR, TAG, "Error while creating or updating analysisDataPoints");
			TrackingLogger.reportException(e);
		}
	}

	/**
	 * Returns the newest point in any of the given categories whose date is strictly below
	 * endOfDay.getMillis(), or null if none matches or the query fails.
	 */
	public BodyAnalysisDataPoint getFirstDocumentedAfter(DateTime endOfDay,
			List<AnalysisType> dataPointList) {
		// Maps each category to its int code to match the stored category column.
		List<Integer> typelist = new ArrayList<>();
		for (AnalysisType cat : dataPointList) {
			typelist.add(cat.getCode());
		}
		List<BodyAnalysisDataPoint> list = null;
		try {
			QueryBuilder<BodyAnalysisDataPoint, ?> builder = DatabaseManager
					.getDefaultInstance().getDao(this.entityClass)
					.queryBuilder();
			// Strict lt: a point dated exactly at endOfDay.getMillis() is excluded.
			builder.where().lt("date", endOfDay.getMillis()).and()
					.in("category", typelist);
			// Newest first with limit 1. For example, with points at 10:00 and 18:00 yesterday and
			// endOfDay at the end of today, the 18:00 point is returned.
			builder.orderBy("date", false).limit(1L);
			PreparedQuery<BodyAnalysisDataPoint> query = builder.prepare();
			list = DatabaseManager.getDefaultInstance()
					.getDao(BodyAnalysisDataPoint.class).query(query);
		} catch (SQLException e) {
			TrackingLogger.logMessage(Log.ERROR, TAG, "Error while getting the first body analysis data point before: " + endOfDay.toString() + " of the categories: " + dataPointList.toString());
			TrackingLogger.reportException(e);
		}
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Returns the oldest point of one category dated strictly after startOfDay.getMillis(), or null.
	 */
	public BodyAnalysisDataPoint getFirstDocumentedBefore(DateTime startOfDay,
			AnalysisType categoryType) {
		// Starts as null so that a failed query falls through to the null return.
		List<BodyAnalysisDataPoint> list = null;
		try {
			QueryBuilder<BodyAnalysisDataPoint, ?> builder = DatabaseManager
					.getDefaultInstance().getDao(BodyAnalysisDataPoint.class)
					.queryBuilder();
			Where<BodyAnalysisDataPoint, ?> where = builder.where();
			where.gt("date", startOfDay.getMillis());
			where.and();
			where.eq("category", categoryType.getCode());
			// Oldest first with limit 1. For example, with startOfDay at 1000 ms and points at
			// 1000, 1500 and 3000, the result is the point at 1500, because 1000 is not greater
			// than 1000.
			builder.orderBy("date", true).limit(1L);
			PreparedQuery<BodyAnalysisDataPoint> query = builder.prepare();
			list = DatabaseManager.getDefaultInstance()
					.getDao(this.entityClass).query(query);
		} catch (SQLException e) {
			TrackingLogger.logMessage(Log.ERROR, TAG, "Error while getting the first body analysis data point after: " + startOfDay.toString() + " of the category: " + categoryType.name());
			TrackingLogger.reportException(e);
		}
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	public List<BodyAnalysisDataPoint> getDocumentedBetween(DateTime startOfDay,
			DateTime endOfDay, AnalysisType categoryType) {
		List<BodyAnalysisDataPoint> list = new ArrayList<>();
		try {
			QueryBuilder<BodyAnalysisDataPoint, ?> builder = DatabaseManager
					.getDefaultInstance().getDao(this.entityClass)
					.queryBuilder();
			// Both bounds are inclusive (ge and le), so a point dated exactly at endOfDay's millis
			// is returned here. The ascending order is what getDataPointForToday relies on to pick
			// the last entry as the newest.
			Where<BodyAnalysisDataPoint, ?> where = builder.where();
			where.ge("date", startOfDay.getMillis());
			where.and();
			where.le("date", endOfDay.getMillis());
			where.and();
			where.eq("category", categoryType.getCode());
			builder.orderBy("date", true);
			PreparedQuery<BodyAnalysisDataPoint> query = builder.prepare();
			list = DatabaseManager.getDefaultInstance().getDao(this.entityClass)
					.query(query);
		} catch (SQLException e) {
			TrackingLogger.logMessage(Log.ERROR, TAG, "Error while getting the body analysis data points between: " + startOfDay.toString() + " and " + endOfDay.toString() + " of the category: " + categoryType.name());
			TrackingLogger.reportException(e);
		}
		return list;
	}

	/**
	 * Returns every point of one category, oldest first. The list is empty when nothing matches or
	 * the query fails.
	 */
	public List<BodyAnalysisDataPoint> getAllByCategory(AnalysisType categoryType) {
		List<BodyAnalysisDataPoint> list = new ArrayList<>();
		try {
			QueryBuilder<BodyAnalysisDataPoint, ?> builder = DatabaseManager
					.getDefaultInstance().getDao(this.entityClass)
					.queryBuilder();

			builder.where().eq("category", categoryType.getCode());
			builder.orderBy("date", true);
			PreparedQuery<BodyAnalysisDataPoint> query = builder.prepare();

			list = DatabaseManager.getDefaultInstance().getDao(this.entityClass)
					.query(query);
		} catch (SQLException e) {
			TrackingLogger.logMessage(Log.ERROR, TAG, "Error while getting the body analysis data points of the category: " + categoryType.name());
			TrackingLogger.reportException(e);
		}
		return list;
	}

}
