/*
 * Shows a vertically scrolling screen of horizontal slider rows, either expert rows or
 * training-plan rows, one row per training goal. newInstance stores the screen title and the
 * content type in the arguments. initFragment reads them back, sets the title, adds the rows and
 * starts each row's first-page load, and refreshContent logs the matching screen view. Plan rows
 * depend on the current user's gender, while expert rows are the same for everyone.
 */
package com.gardaria.android.browse.slider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.core.model.PlanFilter;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.UserRepository;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.view.AbstractFragment;

import org.apache.commons.lang3.SerializationUtils;

public class HorizontalSliderFragment extends AbstractFragment<ScrollView> {

	/**
	 * Holds the rows; looked up in initFragment before any row is added.
	 */
	private LinearLayout sliderContainer;
	/**
	 * Gender of the current user, or null when there is no user; set in initFragment before the
	 * rows are built.
	 */
	private TargetGender userGender;

	public enum ContentType {
		CONTENT_TYPE_EXPERT, CONTENT_TYPE_PLAN
	}

	/**
	 * Create a new fragment
	 * 
	 * @param viewTitle title of the view
	 * @param type the content to show
	 * @return the fragment
	 */
	public static HorizontalSliderFragment newInstance(String viewTitle,
			ContentType type) {
		HorizontalSliderFragment fragment = new HorizontalSliderFragment();
		Bundle bundle = new Bundle();
		bundle.putString("view.title", viewTitle);
		// The enum is stored by name and turned back with valueOf, which throws if the name is
		// missing or unknown.
		bundle.putString("content.type", type.name());
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Inflate the slider container
	 */
	@Override
	public ScrollView onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		contentView = inflateView(R.layout.slider_container,
				container);

		return contentView;
	}

	@Override
	protected void initFragment() {
		String title = this.arguments.getString("view.title");
		if (title != null) {
			// Line breaks are flattened to spaces; for example, "Our\nExperts" becomes "Our
			// Experts".
			title = title.replace("\n", " ");
		}
		viewController.setTitle(title);
		sliderContainer = (LinearLayout) this.contentView
				.findViewById(R.id.slider_element_container);

		User me = new UserRepository().getCurrentUser();
		this.userGender = me != null ? me.getGenderAsEnum() : null;

		// determine view content from argumente
		ContentType content = ContentType.valueOf(this.arguments
				.getString("content.type"));
		switch (content) {
			case CONTENT_TYPE_EXPERT:
				addExpertRows();
				break;
			case CONTENT_TYPE_PLAN:
				addPlanRows();
				break;
		}
	}

	private void addExpertRows() {
		// Four fixed goals in a fixed order, each row loading its first page right away, whatever
		// the user's gender.
		ExpertSliderRow row = new ExpertSliderRow(getActivity(),
				TrainingGoal.MUSCLE_BUILDING);
		row.loadExperts();
		this.sliderContainer.addView(row);

		row = new ExpertSliderRow(getActivity(), TrainingGoal.WEIGHT_LOSS);
		row.loadExperts();
		this.sliderContainer.addView(row);

		row = new ExpertSliderRow(getActivity(), TrainingGoal.INCREASE_FITNESS);
		row.loadExperts();
		this.sliderContainer.addView(row);

		row = new ExpertSliderRow(getActivity(), TrainingGoal.BODY_TONING);
		row.loadExperts();
		this.sliderContainer.addView(row);
	}

	private void addPlanRows() {
		PlanFilter filter = new PlanFilter();
		User me = new UserRepository().getCurrentUser();
		// Gender goes into the filter passed to each row, while userGender decides which rows
		// appear at all.
		filter.setGenderEnum(me != null ? me.getGenderAsEnum() : null);
		PlanSliderRow row;

		// muscle building
		if (this.userGender == null
				|| this.userGender != TargetGender.FEMALE) {
			// Each row gets its own deep copy made through serialization, so setting the goal here
			// leaves the shared filter and the other rows' copies unchanged.
			PlanFilter muscleBuildingFilter = SerializationUtils.clone(filter);
			muscleBuildingFilter.setGoal(TrainingGoal.MUSCLE_BUILDING);
			row = new PlanSliderRow(getActivity(), muscleBuildingFilter);
			row.loadPlans();
			this.sliderContainer.addView(row);
		}

		// weight loss
		PlanFilter weightLossFilter = SerializationUtils.clone(filter);
		weightLossFilter.setGoal(TrainingGoal.WEIGHT_LOSS);
		row = new PlanSliderRow(getActivity(), weightLossFilter);
		row.loadPlans();
		this.sliderContainer.addView(row);

		// fitness
		PlanFilter fitnessFilter = SerializationUtils.clone(filter);
		fitnessFilter.setGoal(TrainingGoal.INCREASE_FITNESS);
		row = new PlanSliderRow(getActivity(), fitnessFilter);
		row.loadPlans();
		this.sliderContainer.addView(row);

		// body toning
		if (this.userGender == null || this.userGender != TargetGender.MALE) {
			PlanFilter bodyToningFilter = SerializationUtils.clone(filter);
			bodyToningFilter.setGoal(TrainingGoal.BODY_TONING);
			row = new PlanSliderRow(getActivity(), bodyToningFilter);
			row.loadPlans();
			this.sliderContainer.addView(row);
		}

	}

	/**
	 * Log the screen view for the shown content
	 */
	@Override
	public void refreshContent() {
		// determine view content from argumente
		ContentType content = ContentType.valueOf(this.arguments
				.getString("content.type"));
		switch (content) {
			case CONTENT_TYPE_EXPERT:
				ScreenEvents.logBrowseOverviewExperts();
				break;
			case CONTENT_TYPE_PLAN:
				ScreenEvents.logBrowseOverviewPlans();
				break;
		}
	}

}
