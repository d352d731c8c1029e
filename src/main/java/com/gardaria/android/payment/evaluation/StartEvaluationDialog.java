/*
 * Builds a trial-offer dialog whose title and description use either the year wording or the days
 * wording, depending on whether the current time is before a fixed cut-off instant. The
 * constructor sets the icon, title and body text. It then adds a button that opens a feature
 * gallery and closes the dialog, and a bold, right-aligned text that only closes it. After adding
 * the gallery button, the constructor reaches into the button container to restyle that button's
 * label. That lookup depends on how the base class nests its buttons.
 */
package com.gardaria.android.payment.evaluation;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardaria.android.R;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.callback.Action;
import com.gardaria.android.dialog.AbstractDialog;
import com.gardaria.android.features.FeaturesGalleryFragment;
import com.gardaria.android.features.model.FeaturesEntry;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import org.joda.time.base.BaseDateTime;

public class StartEvaluationDialog extends AbstractDialog {

	public StartEvaluationDialog(Context context) {
		super(context);

		contentView.setContentDescription("ui_test__dialog_start_evaluation");
		setIconResource(R.drawable.icon_loox_plus_black);
		// One resource id drives both the title and the description. setDurationDescription treats
		// every id other than the year id as the days case.
		int title = isBeforeDeadline() ?
				R.string.dialog_start_evaluation_duration_year :
				R.string.dialog_start_evaluation_duration_days;
		setDialogTitle(title);
		setDurationDescription(title);
		setDismissAction((Action) null, true);

		// The gallery is shown through the current activity first, and only then is this dialog
		// dismissed.
		addButtonWithAction(() -> {
			AppContextHolder.getActivity().showFragment(createFeaturesFragment());
			dismiss();
		}, TranslationUtil.getString(R.string.dialog_description_more_information), false, true, false);

		LinearLayout buttonContainer = (LinearLayout) contentView.findViewById(R.id.dialog__button_container);
		// The container is assumed to hold a ViewGroup whose first child is the button just added.
		// Either cast throws ClassCastException if that layout changes.
		if (buttonContainer.getChildCount() > 0) {
			ViewGroup parentView = (ViewGroup) buttonContainer.getChildAt(0);
			Button positiveButton = (Button) parentView.getChildAt(0);

			// Turning off all-caps keeps the button from uppercasing the text again, so the
			// mixed-case token restored by replace survives.
			positiveButton.setAllCaps(false);
			positiveButton.setText(positiveButton.getText().toString().toUpperCase().replace("LOOXPLUS", "LOOXplus"));
		}

		final TextView cancelTextView = new TextView(context);
		cancelTextView.setText(R.string.dialog_end_evaluation_ok);
		cancelTextView.setTextColor(context.getResources().getColor(R.color.loox_blue));
		cancelTextView.setTypeface(null, Typeface.BOLD);
		// Left padding is 0, and top, right and bottom all use the same converted value of 80.
		cancelTextView.setPadding(0, DeviceUtil.pxToDpRounded(80), DeviceUtil.pxToDpRounded(80), DeviceUtil.pxToDpRounded(80));
		cancelTextView.setGravity(Gravity.RIGHT);
		cancelTextView.setOnClickListener(view -> {
			dismiss();
		});

		// Added after the existing buttons, so the cancel text appears last in the container.
		buttonContainer.addView(cancelTextView);
	}

	private void setDurationDescription(int durationResourceId) {
		final String description;

		// Compares against the year id; any other id, including the days id, falls to the else
		// branch.
		if (durationResourceId == R.string.dialog_start_evaluation_duration_year) {
			description = String.format(TranslationUtil.getString(R.string.dialog_start_evaluation_description_year),
					TranslationUtil.getString(R.string.dialog_start_evaluation_duration_year));
		} else {
			description = String.format(TranslationUtil.getString(R.string.dialog_start_evaluation_description_days),
					TranslationUtil.getString(R.string.dialog_start_evaluation_duration_days));
		}

		addText(description);
	}

	private Fragment createFeaturesFragment() {
		final FeaturesEntry featuresEntry = new FeaturesEntry(R.string.features_loox_plus_title, R.string.features_loox_plus_subtitle);

		featuresEntry.addImageUrl("myplan/bg_customize_workout.jpg");
		featuresEntry.addImageUrl("planarchive/bg_plan_favourite.jpg");
		featuresEntry.addImageUrl("traininganalysis/bg_tracking_exercise_performance.jpg");
		featuresEntry.addImageUrl("traininganalysis/bg_tracking_training_analysis.jpg");
		featuresEntry.addImageUrl("bodyanalysis/bg_enter_you_weight.jpg");
		featuresEntry.addImageUrl("bodyanalysis/bg_enter_you_body_data.jpg");

		return FeaturesGalleryFragment.newInstance(featuresEntry);
	}

	// Compares the current time with a fixed cut-off instant
	private static boolean isBeforeDeadline() {
		BaseDateTime now = org.joda.time.DateTime.now();
		// Casting to long before multiplying by 1000 keeps the millisecond value from overflowing
		// int arithmetic.
		BaseDateTime deadline = new org.joda.time.DateTime((long) 1540511999 * 1000);
		return now.getMillis() < deadline.getMillis();
	}

	/**
	 * Inserts the duration text into the title format, uppercases the whole result and then
	 * restores the mixed-case token; false is passed straight to addTitle.
	 */
	private void setDialogTitle(int durationResourceId) {
		addTitle(String.format(TranslationUtil.getString(R.string.dialog_start_evaluation_title),
				TranslationUtil.getString(durationResourceId)).toUpperCase().replace("LOOXPLUS", "LOOXplus"), false);
	}
}
