/*
 * Lists the finished exercises of one training day for analysis as a vertical stack of
 * FinishedExerciseRow widgets. The constructor only creates the empty LinearLayout;
 * populateAnalysis fills it, and clears it first so that repeated calls do not duplicate rows.
 * Rows come from the day's exercise combinations, matched against the day's exercise containers.
 */
package com.gardaria.android.exercise.list;

import android.widget.LinearLayout;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.analysis.exercise.model.ExerciseAnalysisCombination;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.analysis.exercise.combination.ExerciseCombinationBuilder;
import com.gardaria.android.exercise.list.item.FinishedExerciseRow;

import java.util.ArrayList;

public class AnalysisDayListView extends BaseWidget<LinearLayout> {

    private TrainingDay day;

    public AnalysisDayListView(TrainingDay day) {
        this.day = day;

        view = new LinearLayout(LooxApplication.getAppContext());
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void populateAnalysis() {
        view.removeAllViews();

        ExerciseCombinationBuilder builder = new ExerciseCombinationBuilder();
        ArrayList<ExerciseAnalysisCombination> combinations = builder.buildDayCombinations(day);

        TrainingDayManager business = new TrainingDayManager();
        ArrayList<ExerciseContainer> exerciseContainers = business.getExerciseContainers(day);

        // The matched list replaces the built one, so only its combinations get a row, in its
        // order.
        combinations = builder.matchCombinations(combinations, exerciseContainers);

        for (ExerciseAnalysisCombination combination : combinations) {
            BaseWidget finishedExercise = new FinishedExerciseRow(combination, view);
            view.addView(finishedExercise.getView());
        }

    }
}
