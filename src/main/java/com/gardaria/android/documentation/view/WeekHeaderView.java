/*
 * Inflates the header row for one week of a plan into the given parent and fills its title and
 * subtitle from TrainingDayManager. The caller's index is zero-based, while the manager is asked
 * for the one-based week number.
 */
package com.gardaria.android.documentation.view;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.view.BaseWidget;

public class WeekHeaderView extends BaseWidget<LinearLayout> {

    public WeekHeaderView(int weekIndex, TrainingPlan plan, ViewGroup parent) {
        view = inflateView(R.layout.docu_week_list_header, parent);

        TrainingDayManager trainingDayManager = new TrainingDayManager();
        // Week index 0 is requested as week 1, index 1 as week 2, and so on.
        String weekTitle = trainingDayManager.getWeekTitle(plan, weekIndex + 1);
        String weekSubtitle = trainingDayManager.getWeekSubtitle(plan, weekIndex + 1);
        ((TextView)view.findViewById(R.id.docu_week_workout_element__title)).setText(weekTitle);
        ((TextView)view.findViewById(R.id.docu_week_workout_element__subtitle)).setText(weekSubtitle);
    }
}
