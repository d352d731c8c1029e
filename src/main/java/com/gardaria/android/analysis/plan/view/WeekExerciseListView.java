/*
 * Builds a vertical list with one tappable row per exercise combination in the plan progress, each
 * row followed by a divider. `bindRow` fills a row with the exercise title in upper case, its
 * preview image, and the best set's date and value, formatted according to the exercise's analysis
 * calculation type. Each row carries its combination as its tag. `onClick` reads that tag back and
 * opens the exercise analysis pager in best-set mode through the current activity.
 */
package com.gardaria.android.analysis.plan.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analysis.exercise.model.ExerciseAnalysisCombination;
import com.gardaria.android.analysis.exercise.view.ExerciseAnalysisPagerFragment;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.DividerView;
import com.gardaria.android.analysis.progress.PlanProgress;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.analysis.mode.ValueMode;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.FormatUtil;
import com.gardaria.android.util.TranslationUtil;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class WeekExerciseListView extends BaseWidget<LinearLayout> implements View.OnClickListener{

    /**
     * One builder is shared by every row: its padding is set once, and its height is set again in
     * each `bindRow` call before it is built.
     */
    private final ImageOptions.Builder imageOptions;

    public WeekExerciseListView(PlanProgress analysis, ViewGroup parent) {

        // The container is created in code with the application context rather than inflated.
        LinearLayout view = new LinearLayout(LooxApplication.getContext());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setOrientation(LinearLayout.VERTICAL);

        ImageOptions.Builder imageOptions = new ImageOptions.Builder();
        imageOptions.setPadding(R.drawable.defaultbild_liste);

        // The field must be assigned before the loop, because `bindRow` reads it.
        this.imageOptions = imageOptions;

        RelativeLayout row;
        for (ExerciseAnalysisCombination combination : analysis.getCombinations()) {
            // Each row is inflated with the given parent as argument but added to this widget's
            // own layout.
            row = inflateViewAs(R.layout.plananalysis_weeklayer__list_row, parent, RelativeLayout.class);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(layoutParams);
            bindRow(row, combination);
            view.addView(row);
            // The tag is how `onClick` recovers which combination was tapped.
            row.setTag(combination);
            row.setOnClickListener(this);
            // Every row gets a divider after it, the last one included.
            DividerView separator = new DividerView(view);
            view.addView(separator.getView());
        }

        // With no combinations, the widget is an empty vertical layout.
        this.view = view;
    }

    private void bindRow(RelativeLayout row, ExerciseAnalysisCombination combination) {

        // If no exercise is returned, the title, the image and the whole best-set block below are
        // skipped, and the layout defaults remain.
        Exercise exercise = combination.getAnyExercise();
        if (exercise != null) {
            if (exercise.getTitle() != null) {
                TextView title = (TextView) row.findViewById(R.id.plananalysis_weeklayer__list_row__title);
                title.setText(exercise.getTitle().toUpperCase(Locale.getDefault()));
            }
            if (exercise.getPreviewImage() != null) {
                ImageView image = (ImageView) row.findViewById(R.id.plananalysis_weeklayer__list_row__image);
                imageOptions.setHeight(90);
                ImageLoader.loadImage(image, exercise.getPreviewImage(), imageOptions.build());
            }
        }

        ExerciseSet set = combination.getBestSet();
        // Date and performance fields are filled only when both an exercise and a best set exist.
        if (exercise != null && set != null) {
            TextView text;
            text = (TextView) row.findViewById(R.id.analysis_exercise_list_row_view__lastset_date);
            String bestSetFrom = TranslationUtil.getString(R.string.best_set_from);
            String completedAt = DateUtil.formatDateWithWeekday(set.getLastEditDate(), false);
            text.setText(bestSetFrom + " " + completedAt);

            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMAN);
            symbols.setDecimalSeparator('.');
            // Both default to empty, so a calculation type matched by no case shows an empty value
            // and unit.
            String value = "";
            String unit = "";
            // the calculation type decides the unit and formatting of the best set value
            switch (exercise.getAnalysisCalculationType()) {
                case Exercise.ANALYSIS_CALCULATION_TYPE_7:
                    unit = TranslationUtil.getStringMaybeUpper(R.string.short_repetitions, true);
                    // Repetitions are rounded to a whole number, for example 11.6 becomes "12".
                    value = String.valueOf(Math.round(set.getBestSetValue()));
                    break;

                case Exercise.ANALYSIS_CALCULATION_TYPE_5:
                    // Time-based values are rounded to whole seconds and formatted as a duration;
                    // the unit stays empty. For example, 90.4 becomes 90 seconds before
                    // formatting.
                    value = DateUtil.formatSeconds(Math.round(set.getBestSetValue()));
                    break;
                case Exercise.ANALYSIS_CALCULATION_TYPE_4:
                    unit = TranslationUtil.getStringMaybeUpper(R.string.short_repetitions, true);
                    value = String.valueOf(Math.round(set.getBestSetValue()));
                    break;
                case Exercise.ANALYSIS_CALCULATION_TYPE_2:
                    unit = TranslationUtil.getStringMaybeUpper(R.string.short_kilos, true);
                    // Weight values go through `FormatUtil.formatWeight` and get the short kilo
                    // unit.
                    value = FormatUtil.formatWeight(set.getBestSetValue());
                    break;
                case Exercise.ANALYSIS_CALCULATION_TYPE_136:
                    unit = TranslationUtil.getStringMaybeUpper(R.string.short_kilos, true);
                    value = FormatUtil.formatWeight(set.getBestSetValue());
                    break;
            }
            text = (TextView) row.findViewById(R.id.plananalysis_weeklayer__list_row__performance_value);
            text.setText(value);

            text = (TextView) row.findViewById(R.id.plananalysis_weeklayer__list_row__performance_unit);
            text.setText(unit);
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        ExerciseAnalysisCombination combination = (ExerciseAnalysisCombination) v.getTag();
        Fragment fg = ExerciseAnalysisPagerFragment.newInstance(
                AnalysisType.EXERCISE,
                combination.getAnyExercise(),
                ValueMode.BESTSET);

        // The pager is shown through the activity held by `AppContextHolder`, not through this
        // widget's parent.
        AppContextHolder.getActivity().showFragment(fg);
    }
}
