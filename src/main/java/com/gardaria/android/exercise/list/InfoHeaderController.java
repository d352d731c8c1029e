/*
 * Builds the text of the exercise list's info header: the day's exercise count and, for predefined
 * workouts without changes, the duration in whole minutes. updateText reads the day again on each
 * call, so the owning list calls it to refresh the text after edits.
 */
package com.gardaria.android.exercise.list;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.util.TranslationUtil;

public class InfoHeaderController extends BaseWidget<LinearLayout> {

    private final TrainingDay day;

    public InfoHeaderController(TrainingDay day, ViewGroup container) {
        super();
        this.day = day;
        view = inflateView(R.layout.docu_exercise_list_infoheader, container);
        updateText();
    }

    public void updateText() {
        TextView headerText = (TextView) view.findViewById(R.id.docu_exercise_list_infoheader__text);
        String out;

        int size = day.getAllExercises()
                .size();
        out = size + " " + TranslationUtil.getString( R.string.exercises );

        TrainingDayManager mgr = new TrainingDayManager();
        boolean hasChanges = mgr.hasChanges(day);
        boolean isCreatedByUser = day.getTrainingPlan()
                .isCreatedByUser();

        // the duration is only shown for unchanged, predefined workouts
        if (!hasChanges && !isCreatedByUser) {
            out += " | ";
            // Integer division truncates, e.g. a duration of 2750 shows as 45.
            out += TranslationUtil.getString( R.string.duration ) + ": "
                    + (day.getDuration()/60) + " " + TranslationUtil.getString( R.string.minutes );
        }

        headerText.setText(out);
    }

}
