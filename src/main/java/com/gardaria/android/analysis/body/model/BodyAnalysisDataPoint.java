package com.gardaria.android.analysis.body.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardaria.android.callback.Identifiable;
import com.gardaria.android.analysis.model.AnalysisType;

import java.io.Serializable;

import org.joda.time.DateTime;

@DatabaseTable(tableName = "bodyanalysisdatapoint")
public class BodyAnalysisDataPoint implements Identifiable, Serializable {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int category;

	@DatabaseField
	private long date;

	private boolean documented = false;

	/**
	 * Boxed and nullable. Unboxing a null quantity to float throws NullPointerException.
	 */
	@DatabaseField
	private Float quantity;

	@DatabaseField
	private String unit;

	private final String KG = "kg";
	private final String CM = "cm";

	public BodyAnalysisDataPoint() {

	}

	/**
	 * The unit follows the category: "kg" for BODYWEIGHT, "cm" otherwise.
	 */
	public BodyAnalysisDataPoint(AnalysisType categoryType) {
		this.category = categoryType.getCode();
		this.setUnit(categoryType);
	}

	/**
	 * @return the category
	 */
	public int getCategory() {
		return category;
	}

	/**
	 * A code matching no AnalysisType, including the default 0 of a bare instance, yields NONE
	 * rather than null.
	 */
	public AnalysisType getCategoryAsEnum() {
		for (int i = 0; i < AnalysisType.values().length; i++) {
			if (AnalysisType.values()[i].getCode() == this.getCategory()) {
				return AnalysisType.values()[i];
			}
		}
		return AnalysisType.NONE;
	}

	/**
	 * @return the date
	 */
	public long getDate() {
		return date;
	}

	public DateTime getDateAsDateTime() {
		return new DateTime(this.date);
	}

	/**
	 * @return the id
	 */
	@Override
	public int getId() {
		return id;
	}

	/**
	 * @return the quantity
	 */
	public Float getQuantity() {
		return quantity;
	}

	/**
	 * @return the unit
	 */
	public String getUnit() {
		return unit;
	}

	/**
	 * @return the documented
	 */
	public boolean isDocumented() {
		return documented;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(int category) {
		this.category = category;
	}

	/**
	 * @param date
	 *            the date to set
	 */
	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * @param documented
	 *            the documented to set
	 */
	public void setDocumented(boolean documented) {
		this.documented = documented;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param quantity
	 *            the quantity to set
	 */
	public void setQuantity(Float quantity) {
		this.quantity = quantity;
	}

	/**
	 * @param categoryType
	 *            the category whose unit to set
	 */
	public void setUnit(AnalysisType categoryType) {
		// Every category other than BODYWEIGHT, including NONE, gets "cm".
		if (categoryType == AnalysisType.BODYWEIGHT) {
			this.unit = KG;
		} else {
			this.unit = CM;
		}
	}

}
