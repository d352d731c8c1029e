/*
 * Forwards reads and writes of body-measurement data points to a BodyAnalysisDataPointDao that
 * each instance creates for itself, and adds small shaping steps on top. Empty category results
 * become null, today's point falls back to a fresh zero-quantity point that is not saved, and a
 * single category is wrapped in a list for the DAO's multi-category query.
 */
package com.gardaria.android.analysis.body.model;

import android.annotation.SuppressLint;

import com.gardaria.android.analysis.body.model.store.BodyAnalysisDataPointDao;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class BodyAnalysisBusiness {

	private BodyAnalysisDataPointDao service;

	public BodyAnalysisBusiness() {
		this.service = new BodyAnalysisDataPointDao();
	}

	@SuppressLint("DoNotUse")
	public void clearCache(){
		this.service.clearCache();
	}
	
	public void createOrUpdate(BodyAnalysisDataPoint analysisDataPoint) {
		this.service.createOrUpdate(analysisDataPoint);
	}

	public void deleteAll() {
		this.service.clearTable();
	}

	/**
	 * Returns null instead of an empty list when the category has no rows. The DAO also yields an
	 * empty list when its query fails, so a failure reaches the caller as null too.
	 */
	public List<BodyAnalysisDataPoint> getAllDocumentedDataPoints(
			AnalysisType categoryType) {
		List<BodyAnalysisDataPoint> list = this.service.getAllByCategory(categoryType);
		if (list != null && list.size() > 0) {
			return list;
		}
		return null;
	}

	public List<BodyAnalysisDataPoint> getCompleteBodyAnalysisData() {
		return this.service.getAll();
	}

	public BodyAnalysisDataPoint getDataPointForToday(AnalysisType categoryType) {
		DateTime now = new DateTime(DateUtil.calendarNow()
				.getTime());
		DateTime endOfDay = DateUtil.endOfDay(now);
		DateTime startOfDay = DateUtil.startOfDay(now);
		List<BodyAnalysisDataPoint> listOfToday = this.service.getDocumentedBetween(startOfDay,
				endOfDay, categoryType);

		BodyAnalysisDataPoint dataPoint = null;
		if (listOfToday != null && listOfToday.size() > 0) {
			// Takes the last element because getDocumentedBetween orders by date ascending, so the
			// newest point of today wins.
			dataPoint = listOfToday.get(listOfToday.size() - 1);
		}
		
		if (dataPoint == null) {
			// The fallback gets its category code and unit from the constructor, the current time
			// and quantity 0, and it is only returned, never stored.
			dataPoint = new BodyAnalysisDataPoint(categoryType);
			dataPoint.setDate(DateUtil.currentMillis());
			dataPoint.setQuantity(0.0F);
		}
		return dataPoint;
	}

	public BodyAnalysisDataPoint getFirstDocumentedDataPoint(AnalysisType categoryType) {
		ArrayList<AnalysisType> list = new ArrayList<>();
		list.add(categoryType);
		// The DAO returns the newest point of this category dated strictly before the end of
		// today, so a point recorded earlier today also matches.
		DateTime endOfDay = DateUtil.endOfDay(DateUtil
				.todayDateTime());
		return this.service.getFirstDocumentedAfter(endOfDay, list);
	}

	public BodyAnalysisDataPoint getLastGirthDataPoint() {
		return this.service.getLastGirthDataPoint();
	}

	public BodyAnalysisDataPoint getRecentDocumentedDataPoint(AnalysisType categoryType) {
		BodyAnalysisDataPoint dataPoint = null;
		// Runs the same query as getFirstDocumentedDataPoint, but the cutoff is the end of the day
		// containing DateUtil.currentMillis().
		DateTime endOfDay = DateUtil
				.endOfDay(new DateTime(DateUtil
						.currentMillis()));
		ArrayList<AnalysisType> list = new ArrayList<>();
		list.add(categoryType);
		dataPoint = this.service.getFirstDocumentedAfter(endOfDay, list);
		return dataPoint;
	}

	public boolean hasDataPointBeforeToday(AnalysisType categoryType) {
		// True when at least one point of the category exists before the end of today, today's own
		// points included.
		BodyAnalysisDataPoint dataPoint = getFirstDocumentedDataPoint(categoryType);
		return dataPoint != null;
	}

	
	public void createOrUpdate(List<BodyAnalysisDataPoint> dataPointList) {
		// The DAO writes the points one by one and stops at the first SQLException.
		this.service.createOrUpdateAll(dataPointList);
	}

}
