/*
 * Draws a horizontal BMI scale made of colored segments whose widths are fixed per gender, with
 * spacers on either side whose weights place the marker at the user's BMI. bind picks one of two
 * states from the data's flags. Zero builds the segments, writes the value and comment, positions
 * the marker and shows the scale. Any other value hides the scale and arrows and shows a
 * missing-data message. Segment widths and the marker position both go through toScalePercent, so
 * they share one 29-unit axis that starts at BMI 15.
 */
package com.gardaria.android.analysis.body.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.d.a.bodymeasure.BodyMassIndex;
import com.gardaria.android.util.TranslationUtil;

public class BmiScaleView extends BaseWidget<LinearLayout> {

	private BodyMassIndex bmiData;

	public BmiScaleView(ViewGroup parent) {
		view = inflateView(R.layout.bodyanalysis_bmi_scale, parent);
	}

	/**
	 * Splits the row into a left and a right spacer whose weights sum to 1, so the marker between
	 * them sits at the BMI's share of the axis. Example: BMI 22 gives 7 units, which is 24.14
	 * percent, so the left weight is 0.2414 and the right weight is 0.7586. A BMI over 44 caps the
	 * left weight at 1 and the right at 0. A BMI under 15 gives a negative left weight, because
	 * only the upper end is clamped.
	 */
	private void updateScaleWeights(float bmiValue) {
		// handle above left and below left
		View viewAboveLeft = view.findViewById(R.id.bmi_above_scale_left);
		View viewBelowLeft = view.findViewById(R.id.bmi_below_scale_left);

		float scaleValue = bmiValue - 15;
		float leftScalePercent = toScalePercent(scaleValue);

		// One params object goes to both the above and below spacers, so the two arrow rows stay
		// aligned.
		LayoutParams layoutParams = (LayoutParams) viewAboveLeft.getLayoutParams();
		layoutParams.weight = leftScalePercent / 100;

		viewAboveLeft.setLayoutParams(layoutParams);
		viewBelowLeft.setLayoutParams(layoutParams);

		// handle above right and below right
		View viewAboveRight = view.findViewById(R.id.bmi_above_scale_right);
		View viewBelowRight = view.findViewById(R.id.bmi_below_scale_right);

		LayoutParams layoutParamsRight = (LayoutParams) viewAboveRight.getLayoutParams();
		layoutParamsRight.weight = ((100 - leftScalePercent) / 100);

		viewAboveRight.setLayoutParams(layoutParamsRight);
		viewBelowRight.setLayoutParams(layoutParamsRight);

	}

	public void bind(BodyMassIndex data, User user) {
		bmiData = data;

		// Zero flags means the BMI is complete; any other value is a missing-data code that
		// getMissingDataMessage turns into text.
		if (bmiData.getFlags() == 0) {
			// build color scale
			buildScaleSegments(user.getGenderAsEnum());

			((TextView) view.findViewById(R.id.bmi_value)).setText(TranslationUtil.getStringMaybeUpper(R.string.bmi, true) + " "
					+ bmiData.getBmi());

			updateScaleWeights(bmiData.getBmi());
			((TextView) view.findViewById(R.id.bmi_comment)).setText(bmiData.getComment());

			view.findViewById(R.id.bmi_arrows_above).setVisibility(View.VISIBLE);
			view.findViewById(R.id.bmi_arrows_below).setVisibility(View.VISIBLE);
			view.findViewById(R.id.bmi_scale).setVisibility(View.VISIBLE);
		} else {

			// GONE collapses the widget so that only the title and the message take space.
			view.findViewById(R.id.bmi_arrows_above).setVisibility(View.GONE);
			view.findViewById(R.id.bmi_arrows_below).setVisibility(View.GONE);
			view.findViewById(R.id.bmi_scale).setVisibility(View.GONE);

			((TextView) view.findViewById(R.id.bmi_value)).setText(TranslationUtil.getStringMaybeUpper(R.string.bmi, true));
			((TextView) view.findViewById(R.id.bmi_comment)).setText(getMissingDataMessage(bmiData.getFlags()));
		}

	}

	public void highlightValue() {
		((TextView) view.findViewById(R.id.bmi_value)).setTextColor(context.getResources().getColor(R.color.loox_blue_grey_dark));
	}

	/**
	 * The width is zero and the weight is percent / 100, so the LinearLayout divides the row by
	 * weight alone. The five segments of a known gender add up to 29 units, which is a total
	 * weight of 1.
	 */
	private void addSegment(LinearLayout scaleLayout, float width, int colorId) {
		int color = context.getResources().getColor(colorId);

		View segment = new View(context);
		LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, width / 100);
		segment.setLayoutParams(layoutParams);
		segment.setBackgroundColor(color);

		scaleLayout.addView(segment);
	}

	private void buildScaleSegments(TargetGender gender) {
		LinearLayout scaleLayout = (LinearLayout) view.findViewById(R.id.bmi_scale);
		// Cleared first so that a repeated bind does not append a second set of segments.
		scaleLayout.removeAllViews();

		switch (gender) {
		case MALE:
			// Male bands start at 15 and break at 20, 25, 30 and 40, then a last 4 units run up to
			// 44.
			addSegment(scaleLayout, toScalePercent(20 - 15), R.color.loox_red);
			addSegment(scaleLayout, toScalePercent(25 - 20), R.color.loox_green);
			addSegment(scaleLayout, toScalePercent(30 - 25), R.color.loox_yellow);
			addSegment(scaleLayout, toScalePercent(40 - 30), R.color.loox_orange);
			addSegment(scaleLayout, toScalePercent(4), R.color.loox_red);
			break;
		case FEMALE:
			// Female bands break at 19, 24, 30 and 40; the widths 4+5+6+10+4 also sum to 29.
			addSegment(scaleLayout, toScalePercent(19 - 15), R.color.loox_red);
			addSegment(scaleLayout, toScalePercent(24 - 19), R.color.loox_green);
			addSegment(scaleLayout, toScalePercent(30 - 24), R.color.loox_yellow);
			addSegment(scaleLayout, toScalePercent(40 - 30), R.color.loox_orange);
			addSegment(scaleLayout, toScalePercent(4), R.color.loox_red);
			break;
		// Any other gender gives every segment zero weight, so the scale shows no color.
		default:
			addSegment(scaleLayout, 0 - 0, R.color.loox_red);
			addSegment(scaleLayout, 0 - 0, R.color.loox_green);
			addSegment(scaleLayout, 0 - 0, R.color.loox_yellow);
			addSegment(scaleLayout, 0 - 0, R.color.loox_orange);
			addSegment(scaleLayout, 0 - 0, R.color.loox_red);
			break;
		}
	}

	/**
	 * Values 1 to 7 each select a message. By the resource names, 1, 2 and 4 stand for weight,
	 * body height and gender, and the other values for their sums. Any other value, including 0,
	 * yields an empty string.
	 */
	private String getMissingDataMessage(int flags) {
		int resourceId;
		switch (flags) {
		case 1:
			resourceId = R.string.bmi_missingdata_weight;
			break;

		case 2:
			resourceId = R.string.bmi_missingdata_bodyheight;
			break;

		case 3:
			resourceId = R.string.bmi_missingdata_weightbodyheight;
			break;

		case 4:
			resourceId = R.string.bmi_missingdata_gender;
			break;

		case 5:
			resourceId = R.string.bmi_missingdata_weightgender;
			break;

		case 6:
			resourceId = R.string.bmi_missingdata_bodyheightgender;
			break;

		case 7:
			resourceId = R.string.bmi_missingdata_weightbodyheightgender;
			break;

		default:
			return "";
		}

		return TranslationUtil.getString(resourceId);
	}

	// maps a value onto a 0..100 scale spanning 29 units, capped at 100
	private float toScalePercent(float value) {

		// Example: 5 units gives 17.24 and 29 units gives exactly 100; negative input keeps its
		// sign.
		float scaleValue = value * 100.0f / 29f;

		if (scaleValue > 100) {
			scaleValue = 100;
		}

		return scaleValue;
	}

}
