/*
 * Abstract base for analysis list items that show a finished exercise as a small table. createRow
 * inflates a table row and reveals the columns that suit the exercise type, createSetRow fills one
 * row per set, and fillPerformance writes the total value. The shared flag hasData decides colors,
 * the background and, in subclasses, clickability. It can only turn true, when a repetition or
 * duration value is written or a subclass sets it. Colors are chosen from hasData at the moment
 * each call runs, so the order of calls changes how cells look.
 */
package com.gardaria.android.exercise.list.item;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analysis.exercise.model.ExerciseAnalysisCombination;
import com.gardaria.android.analysis.exercise.view.ExerciseAnalysisPagerFragment;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.analysis.mode.ValueMode;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.FormatUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Locale;

public abstract class ExerciseAnalysisRow<T extends View> extends BaseWidget<T> {

	/**
	 * Starts false. Only fillRepetitions, fillDuration and subclasses set it, and nothing here
	 * resets it.
	 */
	protected boolean hasData = false;

	/**
	 * A null or -1 count shows "-" with 1 dp of right padding. styleText runs before hasData may
	 * flip, so the first real value is colored from the earlier state.
	 */
	private void fillRepetitions(LinearLayout tableRow, ExerciseSet set) {
		TextView repText = (TextView) tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_rep);
		styleText(repText);
		if (set.getRepetitions() == null || set.getRepetitions() == -1) {
			repText.setPadding(0, 0, DeviceUtil.dpToPixelsBoxed(1), 0);
			repText.setText("-");
		}
		else {
			repText.setText(set.getRepetitions().toString());
			hasData = true;
		}
	}

	/**
	 * Unlike repetitions and duration, a weight value leaves hasData unchanged. Null or -1 shows
	 * "-".
	 */
	private void fillWeight(LinearLayout tableRow, ExerciseSet set) {
		TextView weightText = (TextView) tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_weight);
		styleText(weightText);
		if (set.getWeight() == null || set.getWeight() == -1) {
			weightText.setPadding(0, 0, DeviceUtil.dpToPixelsBoxed(1), 0);
			weightText.setText("-");
		}
		else {
			weightText.setText(FormatUtil.formatThreeDecimals(set.getWeight()));
		}
	}

	private void showRepColumns(LinearLayout tableRow) {
		tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_rep).setVisibility(View.VISIBLE);
		tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_rep_spacer).setVisibility(View.VISIBLE);
	}

	private void showWeightColumns(LinearLayout tableRow) {
		tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_weight).setVisibility(View.VISIBLE);
		tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_weight_spacer).setVisibility(View.VISIBLE);
	}

	/**
	 * When true, a click opens the analysis pager for this exercise with AnalysisType.EXERCISE and
	 * ValueMode.SUM, and the title takes the blue color. Otherwise the view is made non-clickable
	 * and the title turns dark grey.
	 */
	protected void bindClickListener(boolean goToAnalysisView, final Exercise exercise) {

		if (goToAnalysisView) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppContextHolder.getActivity().showFragment(ExerciseAnalysisPagerFragment.newInstance(AnalysisType.EXERCISE,
							exercise, ValueMode.SUM));
				}
			});
			((TextView) view.findViewById(R.id.plans_analyse_finished_exercise_list_item__trainingTitle)).setTextColor(context.getResources().getColor(
					R.color.loox_blue));
		}
		else {
			view.setClickable(false);
			((TextView) view.findViewById(R.id.plans_analyse_finished_exercise_list_item__trainingTitle)).setTextColor(context.getResources().getColor(
					R.color.loox_grey_dark));
		}
	}

	/**
	 * Full-width gap of 15 dp, used between the tables of consecutive executed exercises.
	 */
	protected View createSpacerView() {
		View followupSpacer = new View(context);
		followupSpacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dpToPixelsBoxed(15)));
		return followupSpacer;
	}

	/**
	 * A selectable list background when there is data, and a flat grey fill otherwise.
	 */
	protected void updateBackground() {
		if (hasData) {
			view.setBackgroundResource(R.drawable.selector_list_background);
		}
		else {
			view.setBackgroundResource(R.color.loox_grey);
		}
	}

	private void showTimeColumns(LinearLayout tableRow) {
		tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_time).setVisibility(View.VISIBLE);
		tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_time_spacer).setVisibility(View.VISIBLE);
	}

	/**
	 * Compares each title with the first one. For titles A, A, B it returns true at the third
	 * entry. The list must be non-empty, since get(0) fails otherwise, and titles must be non-null
	 * for equals.
	 */
	protected boolean hasMultipleTrainingTitles(final ExerciseAnalysisCombination combination) {
		ArrayList<Exercise> exercises = combination.getExecutedExercises();
		String firstTrainingTitle = exercises.get(0).getTrainingTitle();
		for (Exercise exercise : exercises) {
			if (!exercise.getTrainingTitle().equals(firstTrainingTitle)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The set of columns here must match the fill calls in createSetRow's switch for the same
	 * type. An unknown type only logs, leaving a row with no value columns revealed.
	 */
	protected LinearLayout createRow(final int exerciseType, ViewGroup group) {
		LinearLayout tableRow = inflateViewAs(R.layout.plans_analyse_finished_exercise_list_item_table_row, group, LinearLayout.class);

		// Type 1 and 6 show repetitions and weight, 2 time and weight, 3 all three, 4 repetitions,
		// 5 time, and 7 time and repetitions.
		switch (exerciseType) {

			case Exercise.EXERCISE_TYPE_1:
				showRepColumns(tableRow);
				showWeightColumns(tableRow);
				break;

			case Exercise.EXERCISE_TYPE_2:
				showTimeColumns(tableRow);
				showWeightColumns(tableRow);
				break;

			case Exercise.EXERCISE_TYPE_3:
				showRepColumns(tableRow);
				showWeightColumns(tableRow);
				showTimeColumns(tableRow);
				break;

			case Exercise.EXERCISE_TYPE_4:
				showRepColumns(tableRow);
				break;

			case Exercise.EXERCISE_TYPE_5:
				showTimeColumns(tableRow);
				break;

			case Exercise.EXERCISE_TYPE_6:
				showRepColumns(tableRow);
				showWeightColumns(tableRow);
				break;

			case Exercise.EXERCISE_TYPE_7:
				showTimeColumns(tableRow);
				showRepColumns(tableRow);
				break;

			default:
				TrackingLogger.logUntagged("Could not handle invalid exercise type: " + exerciseType + " to create row values.");
		}

		colorColumns(tableRow);
		return tableRow;
	}

	/**
	 * Upper-cases the title in the default locale and sets 13 sp text with 2 dp of bottom padding.
	 */
	protected CustomFontTextView createHeaderText(String title) {
		CustomFontTextView headerText = new CustomFontTextView(context);
		headerText.setText(title.toUpperCase(Locale.getDefault()));
		headerText.setPadding(0, 0, 0, DeviceUtil.dpToPixelsBoxed(2));
		headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		return headerText;
	}

	protected LinearLayout createSetRow(ExerciseSet set, final int exerciseType, int index, ViewGroup group) {
		LinearLayout tableRow;

		// user-added exercises without a type only show the set number
		if (set.getExercise().isAddedByUser() && exerciseType <= 0) {
			// Inflates the same row layout without revealing any value column, so only the set
			// number is filled.
			tableRow = createEmptyRow(group);
			fillSetNumber(tableRow, index);
		}
		else {
			// For an unknown type, createRow logs first and then the switch below throws.
			tableRow = createRow(exerciseType, group);
			fillSetNumber(tableRow, index);

			switch (exerciseType) {

				case Exercise.EXERCISE_TYPE_1:
					fillRepetitions(tableRow, set);
					fillWeight(tableRow, set);
					break;

				case Exercise.EXERCISE_TYPE_2:
					fillDuration(tableRow, set);
					fillWeight(tableRow, set);
					break;

				case Exercise.EXERCISE_TYPE_3:
					fillRepetitions(tableRow, set);
					fillWeight(tableRow, set);
					fillDuration(tableRow, set);
					break;

				case Exercise.EXERCISE_TYPE_4:
					fillRepetitions(tableRow, set);
					break;

				case Exercise.EXERCISE_TYPE_5:
					fillDuration(tableRow, set);
					break;

				case Exercise.EXERCISE_TYPE_6:
					fillRepetitions(tableRow, set);
					fillWeight(tableRow, set);
					break;

				case Exercise.EXERCISE_TYPE_7:
					fillDuration(tableRow, set);
					fillRepetitions(tableRow, set);
					break;

				default:
					throw new ValidationException("Could not handle invalid exercise type: " + exerciseType + " to set row values.");
			}
		}

		return tableRow;
	}

	/**
	 * Inside createRow this runs before any fill method. For each filled cell, the styleText call
	 * inside the fill sets the color again.
	 */
	protected void colorColumns(final LinearLayout tableRow) {
		if (hasData) {
			((CustomFontTextView) tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_rep)).setTextColor(context
					.getResources().getColor(R.color.loox_blue_grey_dark));
			((CustomFontTextView) tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_weight)).setTextColor(context
					.getResources().getColor(R.color.loox_blue_grey_dark));
			((CustomFontTextView) tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_set)).setTextColor(context
					.getResources().getColor(R.color.loox_blue_grey_dark));
			((CustomFontTextView) tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_time)).setTextColor(context
					.getResources().getColor(R.color.loox_blue_grey_dark));
		}
		else {
			((CustomFontTextView) tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_rep)).setTextColor(context
					.getResources().getColor(R.color.loox_grey_dark));
			((CustomFontTextView) tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_weight)).setTextColor(context
					.getResources().getColor(R.color.loox_grey_dark));
			((CustomFontTextView) tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_set)).setTextColor(context
					.getResources().getColor(R.color.loox_grey_dark));
			((CustomFontTextView) tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_time)).setTextColor(context
					.getResources().getColor(R.color.loox_grey_dark));
		}
	}

	/**
	 * A null or -1 duration shows "-". Otherwise it formats the seconds with DateUtil and marks
	 * the row as having data.
	 */
	private void fillDuration(LinearLayout tableRow, ExerciseSet set) {
		TextView timeText = (TextView) tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_time);
		styleText(timeText);
		if (set.getDuration() == null || set.getDuration() == -1) {
			timeText.setPadding(0, 0, DeviceUtil.dpToPixelsBoxed(1), 0);
			timeText.setText("-");
		}
		else {
			timeText.setText(DateUtil.formatSeconds(set.getDuration()));
			hasData = true;
		}
	}

	/**
	 * The index is zero-based, so the first set (index 0) is passed to padTwoDigits as 1.
	 */
	private void fillSetNumber(LinearLayout tableRow, int index) {
		String indexWithPadding = FormatUtil.padTwoDigits(index + 1);
		TextView setText = (TextView) tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__col_set);
		styleText(setText);
		setText.setText(indexWithPadding);
	}

	private LinearLayout createEmptyRow(ViewGroup group) {
		return inflateViewAs(R.layout.plans_analyse_finished_exercise_list_item_table_row, group, LinearLayout.class);
	}

	/**
	 * getDimension returns pixels, which is why the size is set in COMPLEX_UNIT_PX.
	 */
	private void styleText(TextView text) {
		text.setTypeface(null, Typeface.NORMAL);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.loox_copy));
		if (hasData) {
			text.setTextColor(context.getResources().getColor(R.color.loox_blue_grey));
		}
		else {
			text.setTextColor(context.getResources().getColor(R.color.loox_grey_dark));
		}
	}

	/**
	 * The "-" branch looks at the combination's own exercise type, not at the exerciseType
	 * argument. Types 1, 2, 3 and 6 show total weight, 4 and 7 show rounded total repetitions
	 * (12.6 becomes 13), and 5 shows the rounded total duration as time. Any other type throws.
	 */
	protected void fillPerformance(final ExerciseAnalysisCombination combination, final int exerciseType) {
		String showValue = "";

		if (combination.getAnyExercise().isAddedByUser() && combination.getAnyExercise().getExerciseType() <= 0) {
			showValue += "-";
		}
		else {
			switch (exerciseType) {

				case Exercise.EXERCISE_TYPE_1:
				case Exercise.EXERCISE_TYPE_3:
				case Exercise.EXERCISE_TYPE_6:
				case Exercise.EXERCISE_TYPE_2:
					showValue = showValue
							+ TranslationUtil.getStringWithArg(R.string.documentation_finished_table_performance__weight,
									FormatUtil.formatThreeDecimals(combination.getTotalWeight()));
					break;

				case Exercise.EXERCISE_TYPE_4:
				case Exercise.EXERCISE_TYPE_7:
					showValue = showValue
							+ TranslationUtil.getStringWithArg(R.string.documentation_finished_table_performance__repetitions,
									String.valueOf(Math.round(combination.getTotalRepetitions())));
					break;

				case Exercise.EXERCISE_TYPE_5:
					showValue = showValue + DateUtil.formatSeconds(Math.round(combination.getTotalDuration()));
					break;

				default:
					throw new ValidationException("Could not handle invalid exercise type: " + exerciseType + " to set p values.");
			}
		}

		TextView totalPerformance = (TextView) view.findViewById(R.id.plans_analyse_finished_exercise_list_item__value);
		totalPerformance.setVisibility(View.VISIBLE);
		totalPerformance.setText(showValue);
		if (hasData) {
			totalPerformance.setTextColor(context.getResources().getColor(R.color.loox_blue_grey_dark));
		}
		else {
			totalPerformance.setTextColor(context.getResources().getColor(R.color.loox_grey_dark));
		}
	}

	/**
	 * INVISIBLE hides the line but keeps its space in the layout.
	 */
	protected void hideDivider(final LinearLayout tableRow) {
		tableRow.findViewById(R.id.plans_analyse_finished_exercise_list_item_table_row__divider_line).setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns true at the first set whose repetitions or duration is neither null nor -1. Weight
	 * is not checked, and an empty list gives false.
	 */
	protected boolean hasAnyValue(final ArrayList<ExerciseSet> sets) {
		for (int i = 0, size = sets.size(); i < size; i++) {
			if (sets.get(i).getRepetitions() != null && sets.get(i).getRepetitions() != -1) {
				return true;
			}
			if (sets.get(i).getDuration() != null && sets.get(i).getDuration() != -1) {
				return true;
			}
		}
		return false;
	}
}
