/*
 * Shows the plan preset tab: one row per set index, with the target of every exercise in the
 * container and the rest time, plus an advice box naming the plan's expert. Rows come from a
 * CompoundSet for each set index of the first exercise. Each exercise's set at that index is
 * formatted as repetitions, weight and duration joined by " | ". Unless useRawData is set, each
 * set is first swapped for ExerciseSetBusiness.findOriginalSet. setScrollTarget can then make
 * every row clickable to scroll the page.
 */
package com.gardaria.android.core.exercise.info;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExerciseSetBusiness;
import com.gardaria.android.core.model.filter.ChangeLevel;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.documentation.model.CompoundSet;
import com.gardaria.android.documentation.training.verticalscroll.ScrollViewChild;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;

public class PlanPresetView extends BaseWidget<LinearLayout>
{
    /**
     * Row layouts in set order, filled by bindSets during construction and read by
     * setScrollTarget.
     */
    private List<LinearLayout> setLayouts;
    private final ExerciseContainer container;
    /**
     * Taken from the isFirst argument; when false, formatSet formats the set returned by
     * findOriginalSet instead of the given one.
     */
    private boolean useRawData;

    public PlanPresetView(ExerciseContainer exerciseContainer, ViewGroup container, boolean isFirst)
    {
        this.container = exerciseContainer;
        this.useRawData = isFirst;

        view = inflateView(R.layout.general_exerciseinfo_planpreset, container);

        bindSets(buildCompoundSets(exerciseContainer));
        bindInfo();

    }

    /**
     * The set count comes from the first exercise only, so every other exercise needs at least as
     * many sets for the getSets().get(setIndex) call in bindSets to succeed. An empty exercise
     * list throws IndexOutOfBoundsException at get(0).
     */
    private ArrayList<CompoundSet> buildCompoundSets(ExerciseContainer exerciseContainer) {

        ArrayList<CompoundSet> result = new ArrayList<CompoundSet>();
        int setCount = exerciseContainer.getExercises().get(0).getSets().size();
        for (int i = 0; i < setCount; i++) {
            result.add(new CompoundSet(exerciseContainer, i));
        }

        return result;
    }

    /**
     * Returns "" for a null set or a duration <= 0, and otherwise prefers getDurationMax unless it
     * is -1. Example: duration 30 with max 45 formats 45 seconds and appends the duration unit.
     */
    private String formatDuration(ExerciseSet exerciseSet)
    {
        if (exerciseSet == null || exerciseSet.getDuration() <= 0) {
            return "";
        }

        String timeText = "";

        int time = exerciseSet.getDurationMax() != -1 ? exerciseSet.getDurationMax() : exerciseSet.getDuration();

        timeText = DateUtil.formatSeconds(time);

        return timeText + " " + TranslationUtil.getString(R.string.duration_unit);
    }

    /**
     * Returns "" for a null set or repetitions <= 0. Example: repetitions 8 with max 12 gives "8 -
     * 12 " plus the unit, and with max -1 it gives "8 " plus the unit.
     */
    private String formatRepetitions(ExerciseSet exerciseSet)
    {
        if (exerciseSet == null || exerciseSet.getRepetitions() <= 0)
        {
            return "";
        }
        else
        {
            if (exerciseSet.getRepetitionsMax() != -1) {
                return Integer.toString(exerciseSet.getRepetitions()) + " - " + exerciseSet.getRepetitionsMax() + " " + TranslationUtil.getString(R.string.repetition_unit);
            } else {
                return Integer.toString(exerciseSet.getRepetitions()) + " " + TranslationUtil.getString(R.string.repetition_unit);
            }
        }
    }

    /**
     * Weight 20 gives "20.0 " plus the kg unit, because Float.toString always includes a decimal
     * part.
     */
    private String formatWeight(ExerciseSet exerciseSet)
    {
        if (exerciseSet == null || exerciseSet.getWeight() <= 0)
        {
            return "";
        }
        else
        {
            return Float.toString(exerciseSet.getWeight()) + " " + TranslationUtil.getString(R.string.kg_unit);
        }
    }

    /**
     * Hides the whole info block when the advice is null or empty or the plan has no expert.
     * Otherwise it shows the advice, and it shows the expert line only for a plan with
     * ChangeLevel.NO_CHANGES that was not created by the user.
     */
    private void bindInfo()
    {
        /*Training plan part*/

        String adviceText = container.getAdvice();
        // This chain needs a non-null training container, training day and training plan.
        TrainingPlan trainingplan = container.getTrainingContainer().getTrainingDay().getTrainingPlan();
        Expert expert = trainingplan.getExpert();
        if (adviceText == null || adviceText.isEmpty() || expert == null)
        {
            view.findViewById(R.id.docu_input_exerciseinfo_planpreset_info).setVisibility(View.GONE);
        }
        else
        {
            CustomFontTextView experttitle = (CustomFontTextView) view.findViewById(R.id.docu_input_exerciseinfo_planpreset_info__expert_name);
            if (trainingplan.getCustomizationTypeEnum().equals(ChangeLevel.NO_CHANGES) && !trainingplan.isCreatedByUser()) {
            experttitle.setText(TranslationUtil.getFormattedString(R.string.documentation_plan_advice, new Object[]{expert.getName()}));
            } else {
                experttitle.setVisibility(View.GONE);
            }

            CustomFontTextView adviceTv = (CustomFontTextView)view.findViewById(R.id.docu_input_exerciseinfo_planpreset_info__text);
            adviceTv.setText(adviceText);
        }
    }

    private void bindSets(ArrayList<CompoundSet> sets)
    {
        LinearLayout setsView = (LinearLayout)view.findViewById(R.id.docu_input_exerciseinfo_planpreset__sets);
        setLayouts = new ArrayList<LinearLayout>();

        for (int i = 0; i < sets.size(); i++)
        {
            LinearLayout setView = inflateViewAs(R.layout.general_exerciseinfo_planpreset_set, setsView, LinearLayout.class);
            setLayouts.add(setView);

            TextView numberTextView = (TextView)setView.findViewById(R.id.docu_input_exerciseinfo_planpreset_set__set_number);
            // Set numbers are shown 1-based, so set index 0 is labelled with the exercise_set
            // string followed by " 1".
            numberTextView.setText(TranslationUtil.getString(R.string.exercise_set) + " " + String.valueOf(sets.get(i).getSetIndex() + 1));

            ArrayList<Exercise> exercises = sets.get(i).getExercises();
            int exerciseCount = exercises.size();
            for (int j = 0; j < exerciseCount; j++)
            {
                LinearLayout executionPreviewContainer = (LinearLayout)setView.findViewById(R.id.docu_input_exerciseinfo_planpreset_set__execution_preview);
                LinearLayout target = inflateViewAs(R.layout.general_exerciseinfo_planpreset_set_target, executionPreviewContainer, LinearLayout.class);

                TextView exerciseIndex = (TextView)target.findViewById(R.id.docu_input_exerciseinfo_planpreset_set_target__prefix);
                // Letters appear only with two or more exercises; j = 1 gives 'B' (65 + 1).
                if (exerciseCount > 1) {
                    exerciseIndex.setText("" + (char)(65 + j));
                    exerciseIndex.setVisibility(View.VISIBLE);
                }

                TextView targetTextView = (TextView)target.findViewById(R.id.docu_input_exerciseinfo_planpreset_set_target__text);
                if (exercises.get(j).isAddedByUser()) {
                    targetTextView.setText(formatSet(exercises.get(j).getSets().get(sets.get(i).getSetIndex())));
                } else {
                    targetTextView.setText(formatSet(exercises.get(j).getSets().get(sets.get(i).getSetIndex())));
                }

                executionPreviewContainer.addView(target);
            }


            TextView pauseTextView = (TextView)setView.findViewById(R.id.docu_input_exerciseinfo_planpreset_set__pause_time);
            // Only rows before the last one are changed here: rows with a timer show the rest
            // time, and rows without one hide the pause text and the bottom separator. The last
            // row keeps them as inflated.
            if (i < sets.size() - 1)
            {
                if (sets.get(i).hasTimer())
                {
                    pauseTextView.setText(DateUtil.formatSeconds(sets.get(i).getRestPeriod()) + " " + TranslationUtil.getStringMaybeUpper(R.string.exercise_break, false));
                }
                else
                {
                    pauseTextView.setVisibility(View.GONE);
                    setView.findViewById(R.id.docu_input_exerciseinfo_planpreset_set__bottom_separator).setVisibility(View.GONE);
                }
            }

            setsView.addView(setView);
        }
    }

    /**
     * Joins the non-empty repetition, weight and duration texts with " | ". Example: 10
     * repetitions, weight 0 and duration 60 give "10 <unit> | <formatted 60 s> <unit>". If all
     * three are empty, for example because findOriginalSet returned null, the no-data string is
     * returned.
     */
    private String formatSet(ExerciseSet exerciseSet) {

        ExerciseSetBusiness exerciseSetBusiness = new ExerciseSetBusiness();
        if(!useRawData) {
            exerciseSet = exerciseSetBusiness.findOriginalSet(exerciseSet);
        }
        
        String repetitionText = formatRepetitions(exerciseSet);
        String weightText = formatWeight(exerciseSet);
        String durationText = formatDuration(exerciseSet);


        String resultText = "";
        if (repetitionText.equals("") && weightText.equals("") && durationText.equals("")) {

            resultText = TranslationUtil.getString(R.string.docu_input_exerciseinfo_planpreset_set__no_data);

        } else {

            if (!repetitionText.isEmpty()) {
                resultText += repetitionText;
            }

            if (!weightText.isEmpty()) {

                if (!resultText.isEmpty()) {
                    resultText += " | ";
                }

                resultText += weightText;
            }

            if (!durationText.isEmpty()) {

                if (!resultText.isEmpty()) {
                    resultText += " | ";
                }

                resultText += durationText;
            }
        }

        return resultText;
    }


    /**
     * A null target is ignored; otherwise each set row gets its own ScrollOnClickListener bound to
     * the same scroll view.
     */
    public void setScrollTarget(ScrollViewChild scrollView) {

        if (scrollView != null) {
            for (LinearLayout exercise : setLayouts) {
                exercise.setOnClickListener(new ScrollOnClickListener(this, scrollView));
            }
        }
    }
}
