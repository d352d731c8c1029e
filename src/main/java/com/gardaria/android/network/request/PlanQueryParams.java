/*
 * Collects optional plan-search criteria and renders them as the path suffix and query string of a
 * plan request. Numeric fields use -1 and object fields use null to mean unset, and getQueryString
 * emits only the criteria that are set, each followed by &, then drops the last character. Values
 * of multi-valued criteria are joined with a URL-encoded vertical bar. applyFilter copies the
 * filter-driven criteria from a PlanFilter, while the paging, depth and sorting fields are set
 * separately.
 */
package com.gardaria.android.network.request;

import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.filter.FitnessLevel;
import com.gardaria.android.core.model.filter.FrequencyLevel;
import com.gardaria.android.core.model.filter.SplitPlan;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.model.filter.TrainingFrequency;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.model.filter.UserFocus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class PlanQueryParams implements RequestParams {

	/**
	 * -1 means unset for offset, limit, depth, id and authorId, and an unset field is left out.
	 */
	private int offset = -1;
	private int limit = -1;
	/**
	 * Both NOTSET and BOTH are left out of the query.
	 */
	private TargetGender gender = TargetGender.NOTSET;
	private List<SplitPlan> planTypes;
	private List<FitnessLevel> fitnessLevels;
	private TrainingGoal goal;
	private UserFocus focus;
	private int depth = -1;
	private int id = -1;
	private List<Integer> durations;
	private List<FrequencyLevel> frequencyLevels;
	private int authorId = -1;
	private String sortBy;

	public PlanQueryParams() {
		super();
	}

	/**
	 * With nothing set the builder holds only ?, and trimming it returns an empty string; with
	 * offset 0 and limit 20 the result is ?offset=0&limit=20.
	 */
	@Override
	public String getQueryString() {
		StringBuilder queryBuilder = new StringBuilder();

		queryBuilder.append("?");
		if (offset != -1) {
			queryBuilder.append("offset=").append(getOffsetString()).append("&");
		}
		if (limit != -1) {
			queryBuilder.append("limit=").append(getLimitString()).append("&");
		}
		if (gender != TargetGender.NOTSET && gender != TargetGender.BOTH) {
			queryBuilder.append("gender=").append(getGenderParam()).append("&");
		}
		if (authorId != -1) {
			queryBuilder.append("author_id=").append(getAuthorId()).append("&");
		}
		if (getGoal() != null) {
			queryBuilder.append("goal=").append(getGoal().getTitle()).append("&");
		}
		if (getFrequencyLevels() != null && getFrequencyLevels().size() > 0) {
			queryBuilder.append("training_frequency=").append(buildFrequencyParam()).append("&");
		}
		if (getFitnessLevels() != null && getFitnessLevels().size() > 0) {
			// Titles are appended as they are; only the separator between them is URL-encoded.
			String verticalSpacer = verticalSpacer();
			String fitnesses = "";

			for (int i = 0; i < getFitnessLevels().size(); i++) {
				fitnesses += getFitnessLevels().get(i).getTitle();
				if (i < getFitnessLevels().size() - 1) {
					fitnesses += verticalSpacer;
				}
			}
			queryBuilder.append("fitness_level=").append(fitnesses).append("&");
		}
		if (getFocus() != null) {
			queryBuilder.append("training_focus=").append(getFocus().getTitle()).append("&");
		}
		if (getPlanTypes() != null && getPlanTypes().size() > 0) {
			String verticalSpacer = verticalSpacer();
			String types = "";

			queryBuilder.append("plan_type=");

			for (int i = 0; i < getPlanTypes().size(); i++) {
				types += getPlanTypes().get(i).getTitle();
				if (i < getPlanTypes().size() - 1) {
					types += verticalSpacer;
				}
			}
			queryBuilder.append(types).append("&");
		}

		if (getDurations() != null && getDurations().size() > 0) {
			String verticalSpacer = verticalSpacer();
			String durations = "";

			queryBuilder.append("recommended_duration=");

			for (int i = 0; i < getDurations().size(); i++) {
				durations += getDurations().get(i).toString();
				if (i < getDurations().size() - 1) {
					durations += verticalSpacer;
				}
			}
			queryBuilder.append(durations).append("&");
		}
		if (depth != -1) {
			queryBuilder.append("depth=").append(getDepth()).append("&");
		}
		if (getSortBy() != null) {
			// Sorting is always descending; only the sort field can be chosen.
			queryBuilder.append("sortby=").append(getSortBy()).append("&sortorder=desc").append("&");
		}

		// drop the trailing separator
		String result = queryBuilder.toString();
		return result.substring(0, result.length() - 1);
	}

	/**
	 * Flattens all levels into one list: levels holding frequencies A,B and C give A%7CB%7CC,
	 * because the same separator goes inside each level's part and between levels.
	 */
	private String buildFrequencyParam() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < getFrequencyLevels().size(); i++) {
			FrequencyLevel tmp = getFrequencyLevels().get(i);
			String frequencyParamValue = buildFrequencyLevel(tmp);
			if (frequencyParamValue != "") {
				builder.append(frequencyParamValue);
				if (i < getFrequencyLevels().size() - 1) {
					builder.append(verticalSpacer());
				}
			}
		}
		return builder.toString();
	}

	/**
	 * Joins one level's frequency titles with the separator; a level with no frequencies yields an
	 * empty string.
	 */
	private String buildFrequencyLevel(FrequencyLevel in) {
		StringBuilder builder = new StringBuilder();
		TrainingFrequency[] data = in.getFrequencies();

		for (int i = 0; i < data.length; i++) {
			if (i != 0) {
				builder.append(verticalSpacer());
			}
			builder.append(String.valueOf(data[i].getTitle()));
		}

		return builder.toString();
	}

	/**
	 * Returns | URL-encoded as %7C; if UTF-8 were rejected, it logs and reports the exception and
	 * returns an empty string, so list values would run together.
	 */
	private String verticalSpacer() {
		String result = "";
		try {
			result = URLEncoder.encode("|", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			TrackingLogger.logMessage(Log.ERROR, "PlansGetRequestParams", "Error while encode vertical spacer.");
			TrackingLogger.reportException(e);
		}
		return result;
	}

	/**
	 * MALE maps to m, FEMALE to f and NOTSET to notset, and any other value gives null;
	 * getQueryString calls this only for values other than NOTSET and BOTH.
	 */
	public String getGenderParam() {
		String genderString = null;
		// check gender
		switch (this.gender) {

		case MALE:
			genderString = "m";
			break;
		case FEMALE:
			genderString = "f";
			break;
		case NOTSET:
			genderString = "notset";
			break;
		default:
			break;
		}
		return genderString;
	}

	public String getLimitString() {
		return String.valueOf(limit);
	}

	public String getOffsetString() {
		return String.valueOf(offset);
	}

	public String getSortBy() {
		return sortBy;
	}

	/**
	 * With an id set the request targets a single item, for example /plans/12; otherwise the
	 * endpoint is used with no suffix.
	 */
	@Override
	public String getPathSuffix() {
		return getId() != -1 ? "/" + getId() : "";
	}

	public int getId() {
		return id;
	}

	public int getDepth() {
		return depth;
	}

	public void setGender(TargetGender gender) {
		this.gender = gender;
	}

	/**
	 * Private, so plan types and durations can only be set through applyFilter.
	 */
	private void setPlanTypes(List<SplitPlan> planTypes) {
		this.planTypes = planTypes;
	}

	public void setFitnessLevels(List<FitnessLevel> fitnessLevels) {
		this.fitnessLevels = fitnessLevels;
	}

	private List<Integer> getDurations() {
		return durations;
	}

	private void setDurations(List<Integer> durations) {
		this.durations = durations;
	}

	public TrainingGoal getGoal() {
		return goal;
	}

	public void setGoal(TrainingGoal goal) {
		this.goal = goal;
	}

	public UserFocus getFocus() {
		return focus;
	}

	public void setFocus(UserFocus focus) {
		this.focus = focus;
	}

	private List<SplitPlan> getPlanTypes() {
		return planTypes;
	}

	public List<FitnessLevel> getFitnessLevels() {
		return fitnessLevels;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	/**
	 * Returns the query string, so logs show the same text that getQueryString produces.
	 */
	@Override
	public String toString() {
		return getQueryString();
	}

	public void setFrequencyLevels(List<FrequencyLevel> frequencyLevels) {
		this.frequencyLevels = frequencyLevels;
	}

	public List<FrequencyLevel> getFrequencyLevels() {
		return frequencyLevels;
	}
	
	
	/**
	 * Overwrites goal, focus, gender, frequency and fitness levels, plan types and durations with
	 * the filter's values, so a null from the filter clears that criterion; offset, limit, depth,
	 * sortBy, authorId and id keep their values.
	 */
	public void applyFilter(PlanFilter filter)
	{
		setGoal(filter.getGoal());
		setFocus(filter.getUserFocus());
		setGender(filter.getGenderEnum());
		setFrequencyLevels(filter.getFrequencyLevels());
		setFitnessLevels(filter.getFitnessLevels());
		setFocus(filter.getUserFocus());
		setPlanTypes(filter.getPlanTypes());
		setDurations(filter.getPlanDurations());
	}
}
