/*
 * ORMLite mapping of a legacy row holding an edit time and an optional weight, which can only be
 * read.
 */
package com.gardaria.android._deprecated.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Old body weight point. Only kept so StructureMigration can create its table and Migration12 can
 * move its rows to BodyAnalysisDataPoint.
 */
@Deprecated
@DatabaseTable(tableName = "analysisbodyweightpoint")
public class AnalysisBodyWeightPoint {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private long editDate;

	/**
	 * Boxed, so a null weight column stays null instead of reading as 0.
	 */
	@DatabaseField
	private Float weight;

	/**
	 * ORMLite needs this no-argument constructor to build rows it reads.
	 */
	public AnalysisBodyWeightPoint() {
	}

	public long getEditDate() {
		return editDate;
	}

	public Float getWeight() {
		return weight;
	}
}
