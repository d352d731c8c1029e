/*
 * Builds the widget that compares a plan's first and last week. When the progress is comparable,
 * it inflates the compare layout, writes both week numbers, and appends rows in the order weight,
 * repetitions, cardio duration. A row is added only when its availability flag is true and its
 * growth percentage is non-null. When the data is not comparable but is flagged insufficient, a
 * "cannot compare" layout is used instead. In any other case the view stays unset, which the
 * fragment checks before adding it.
 */
package com.gardaria.android.analysis.plan.view;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.analysis.progress.PlanProgress;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.FormatUtil;
import com.gardaria.android.util.TranslationUtil;

public class WeekCompareView extends BaseWidget<LinearLayout> {

    /**
     * The branches are exclusive: comparable data wins over the insufficient-data flag.
     */
    public WeekCompareView(PlanProgress analysis, ViewGroup parent) {

        if(analysis.isComparable()) {
            view = inflateView(R.layout.plananalysis_weeklayer_compare_view, parent);
            LinearLayout container = (LinearLayout) view.findViewById(R.id.plan_analysis_weeklayer__compare_item_container);

            fillWeekNumbers(analysis);

            if (analysis.isWeightAvailable()) {
                addWeightRow(analysis, container);
            }

            if (analysis.isRepetitionsAvailable()) {
                addRepetitionsRow(analysis, container);
            }
            if (analysis.isDurationAvailable()){
                addCardioRow(analysis, container);
            }
        }else if (analysis.isInsufficientData()){
            // Unlike the compare layout, this one is inflated with no parent.
            view = inflateView(R.layout.plananalysis_weeklayer_cant_compare_view, null);
        }
    }

    private void fillWeekNumbers(PlanProgress analysis) {
        TextView textView = (TextView) view.findViewById(R.id.plananalysis_weeklayer_compare_view__first_week_number);
        textView.setText(Integer.toString(analysis.getStartWeekNumber()));

        textView = (TextView) view.findViewById(R.id.plananalysis_weeklayer_compare_view__last_week_number);
        textView.setText(Integer.toString(analysis.getEndWeekNumber()));
    }

    private void addRepetitionsRow(PlanProgress analysis, LinearLayout container) {
        Integer repetitionsGrowth = analysis.getRepetitionsGrowthPercent();
        // A null growth percentage means no row, even when the availability flag was true.
        if (repetitionsGrowth != null) {
            String weekValue = Integer.toString(analysis.getStartRepetitions());
            String lastWeekValue = Integer.toString(analysis.getEndRepetitions());
            String improvement = FormatUtil.formatSigned(repetitionsGrowth);
            String unit = TranslationUtil.getStringMaybeUpper(R.string.repetition_unit, true);

            LinearLayout item = createCompareItem(weekValue, lastWeekValue, improvement, repetitionsGrowth, unit, container);
            container.addView(item);
        }
    }

    private void addWeightRow(PlanProgress analysis, LinearLayout container) {
        Integer weightGrowth = analysis.getWeightGrowthPercent();
        if (weightGrowth != null) {

            String weekValue = Integer.toString(analysis.getStartWeight());
            String lastWeekValue = Integer.toString(analysis.getEndWeight());
            String improvement = FormatUtil.formatSigned(weightGrowth);
            String unit = TranslationUtil.getStringMaybeUpper(R.string.kg_unit, true);

            LinearLayout item = createCompareItem(weekValue, lastWeekValue, improvement, weightGrowth, unit, container);
            container.addView(item);
        }
    }

    private void addCardioRow(PlanProgress analysis, LinearLayout container) {
        Integer durationGrowth = analysis.getDurationGrowthPercent();
        if(durationGrowth != null){
            // Durations are seconds, shown through `DateUtil.formatSeconds` instead of plain
            // integers.
            String weekValue = DateUtil.formatSeconds(analysis.getStartDuration());
            String lastWeekValue = DateUtil.formatSeconds(analysis.getEndDuration());
            String improvement = FormatUtil.formatSigned(durationGrowth);
            String unit = TranslationUtil.getStringMaybeUpper(R.string.plan_analysis_week_cardio, true);

            LinearLayout item = createCompareItem(weekValue, lastWeekValue, improvement, durationGrowth, unit, container);
            container.addView(item);
        }
    }

    /**
     * Inflates one row showing the start and end values, each with the same unit, plus the signed
     * growth text. The `int` growth is unboxed from the callers' `Integer`, which they have
     * already checked for null. The local `view` shadows the widget's field, which still holds the
     * outer compare layout.
     */
    private LinearLayout createCompareItem(String weekValue, String lastWeekValue, String improvement, int growth, String unit, ViewGroup container) {

        LinearLayout view = inflateViewAs(R.layout.plananalysis_weeklayer_compare_item, container, LinearLayout.class);

        TextView text = (TextView) view.findViewById(R.id.plananalysis_weeklayer_compare_item__first_week_value);
        text.setText(weekValue);

        text = (TextView) view.findViewById(R.id.plananalysis_weeklayer_compare_item__first_week_unit);
        text.setText(unit);

        text = (TextView) view.findViewById(R.id.plananalysis_weeklayer_compare_item__last_week_value);
        text.setText(lastWeekValue);

        text = (TextView) view.findViewById(R.id.plananalysis_weeklayer_compare_item__last_week_unit);
        text.setText(unit);

        TextView improvementText = (TextView) view.findViewById(R.id.plananalysis_weeklayer_compare_item__improvement_value);
        // Only strictly positive growth turns the value and its unit green; zero or negative
        // growth keeps the layout's own colors.
        if (growth > 0){
            improvementText.setTextColor(this.context.getResources().getColor(R.color.loox_green));
            text = (TextView) view.findViewById(R.id.plananalysis_weeklayer_compare_item__improvement_unit);
            text.setTextColor(this.context.getResources().getColor(R.color.loox_green));
        }
        improvementText.setText(improvement);

        return view;
    }
}
