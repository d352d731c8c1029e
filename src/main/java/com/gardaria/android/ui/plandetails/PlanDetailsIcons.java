/*
 * Fills a plan-details strip of up to four icon cells (plan type, fitness level, target gender and
 * recommended duration) from a TrainingPlan. bindAll calls one binder per cell; when the plan has
 * that value, the binder sets the cell's text or image, makes the cell and its spacer visible and
 * returns 1, otherwise it returns 0. The summed count plus one becomes the strip's LinearLayout
 * weight sum and stays readable through getSelectedCount.
 */
package com.gardaria.android.ui.plandetails;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.filter.FitnessLevel;
import com.gardaria.android.core.model.filter.SplitPlan;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.util.TranslationUtil;

import java.util.Locale;

public class PlanDetailsIcons {
	
	private ViewGroup container;
	private TrainingPlan plan;
	/**
	 * 0 until bindAll runs; afterwards it holds the number of bound cells plus one.
	 */
	private int selectedCount;
	
	
	public PlanDetailsIcons(ViewGroup container,TrainingPlan plan) {
		this.container=container;
		this.plan=plan;
	}
	
	/**
	 * A null plan type leaves the cell untouched and counts 0; the binders only ever switch views
	 * to visible.
	 */
	private int bindPlanType(SplitPlan planType) {
		int selectedCount=0;
		if (planType != null) {
			// Labels are translated and then upper-cased with the default locale, as in every
			// binder.
			String name = TranslationUtil.getString(planType.getNameRes());
			
			((TextView)container.findViewById(R.id.global_plan_details_icons__plan_type_text)).setText(name
					.toUpperCase(Locale.getDefault()));
			this.container.findViewById(R.id.global_plan_details_icons__plan_type).setVisibility(View.VISIBLE);
			this.container.findViewById(R.id.global_plan_details_icons__spacer_type).setVisibility(View.VISIBLE);
			selectedCount++;
		}
		return selectedCount;
	}
	

	/**
	 * Example: a plan with a type and a level but NOTSET gender and duration -1 binds two cells,
	 * so selectedCount becomes 3 and the weight sum is 3.
	 */
	public void bindAll() {
		selectedCount=0;
		selectedCount+=bindPlanType(plan.getPlanType());
		selectedCount+=bindFitnessLevel(plan.getFitnessLevel());
		selectedCount+=bindGender(plan.getGender());
		selectedCount+=bindLength(plan.getRecommendedDuration());
		
		// the stored count includes the extra weight slot
		((LinearLayout)container.findViewById(R.id.global_plan_details_icons)).setWeightSum(++selectedCount);
	}

	private int bindFitnessLevel(FitnessLevel fitnessLevel) {
		int selectedCount=0;
		if (fitnessLevel != null) {
			String name = TranslationUtil.getString(fitnessLevel.getLabelRes());
			
			((TextView)container.findViewById(R.id.global_plan_details_icons__plan_level_text)).setText(name
					.toUpperCase(Locale.getDefault()));
			((ImageView)container.findViewById(R.id.global_plan_details_icons__plan_level_image)).setImageResource(fitnessLevel.getIconRes());
			this.container.findViewById(R.id.global_plan_details_icons__plan_level).setVisibility(View.VISIBLE);
			this.container.findViewById(R.id.global_plan_details_icons__spacer_level).setVisibility(View.VISIBLE);
			selectedCount++;
		}
		return selectedCount;
	}
	
	/**
	 * Any value other than NOTSET counts; MALE gets the man icon and the gender_m label, and every
	 * other value, BOTH included, gets the woman icon and gender_f.
	 */
	private int bindGender(TargetGender gender) {
		int selectedCount=0;
		if (gender != TargetGender.NOTSET) {
			// we have generic female/male images for detail view
			String genderString;
			// check gender
			if (gender == TargetGender.MALE) {
				((ImageView)container.findViewById(R.id.global_plan_details_icons__plan_gender_image)).setImageResource(R.drawable.icon_man);
				genderString = "m";
			} else {
				((ImageView)container.findViewById(R.id.global_plan_details_icons__plan_gender_image)).setImageResource(R.drawable.icon_woman);
				genderString = "f";
			}
			
			// Here genderString only chooses between the two label resources.
			String name = TranslationUtil
					.getString(genderString.equals("f") ? R.string.gender_f : R.string.gender_m);
			
			((CustomFontTextView)container.findViewById(R.id.global_plan_details_icons__plan_gender_text)).setText(name
					.toUpperCase(Locale.getDefault()));
			this.container.findViewById(R.id.global_plan_details_icons__plan_gender).setVisibility(View.VISIBLE);
			this.container.findViewById(R.id.global_plan_details_icons__spacer_gender).setVisibility(View.VISIBLE);
			selectedCount++;
		}
		return selectedCount;
	}
	
	/**
	 * -1 means there is no recommended duration. For 8, the label shows 8 and the translated weeks
	 * word, upper-cased, and the image cell shows just 8 as text.
	 */
	private int bindLength(int recommendedDuration) {
		int selectedCount=0;
		if (recommendedDuration!=-1) {
			String weeks = TranslationUtil.getString(R.string.weeks);
			
			((CustomFontTextView)container.findViewById(R.id.global_plan_details_icons__plan_length_text)).setText((recommendedDuration
					+ " " + weeks).toUpperCase(Locale.getDefault()));
			((CustomFontTextView)container.findViewById(R.id.global_plan_details_icons__plan_length_image)).setText(Integer
					.toString(recommendedDuration));
			this.container.findViewById(R.id.global_plan_details_icons__plan_length).setVisibility(View.VISIBLE);
			this.container.findViewById(R.id.global_plan_details_icons__spacer_length).setVisibility(View.VISIBLE);
			selectedCount++;
		}
		return selectedCount;
	}

	/**
	 * @return the selectedCount
	 */
	public int getSelectedCount() {
		return selectedCount;
	}
	
}
