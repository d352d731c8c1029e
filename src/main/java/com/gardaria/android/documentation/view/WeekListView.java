/*
 * Fills a caller-supplied LinearLayout with the plan's week-by-week schedule. For each recommended
 * week it appends a header, then one row and one divider per training day of that week. The copied
 * training days are read as one flat list cut into consecutive blocks, each as long as the
 * original days-per-week count. The height getters read back the first header and first row found
 * once layout has happened.
 */
package com.gardaria.android.documentation.view;

import android.view.View;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.DividerView;

import java.util.ArrayList;

public class WeekListView extends BaseWidget {
    private TrainingPlan plan;
    private LinearLayout layout;

    public WeekListView(TrainingPlan plan, LinearLayout layout) {
        this.plan = plan;
        this.layout = layout;
    }

    public void populateWeeks() {
        int durationInWeeks = plan.getRecommendedDuration();
        // The count of original training days sets the week length, and the copied days are
        // indexed against it.
        int numberOfDaysPerWeek = plan.getOriginalTrainingDays().size();
        ArrayList<TrainingDay> trainingDays = plan.getCopiedTrainingDays();

        for (int week = 0; week < durationInWeeks; week++) {
            BaseWidget headerWidget = new WeekHeaderView(week, plan, layout);
            headerWidget.getView().setContentDescription("ui_test__week_header_element_" + week);
            layout.addView(headerWidget.getView());
            // Example: with 3 days per week, week 2 covers copied days 6, 7 and 8.
            int startIndex = week * numberOfDaysPerWeek;

            for (int day = startIndex; day < startIndex + numberOfDaysPerWeek; ++day) {
                // Indices past the end of the copied list are skipped, so a week can end up with a
                // header and fewer rows, or none.
                if (day >= 0 && day < trainingDays.size()) {
                    // The row gets the day's position within its week rather than its overall
                    // index, so the numbering starts over in every week.
                    BaseWidget workoutRowView = new WorkoutRowView(day - startIndex, trainingDays.get(day), layout);
                    workoutRowView.getView().setContentDescription("ui_test__week_workout_element_" + week + day);
                    layout.addView(workoutRowView.getView());

                    BaseWidget<View> dividerView = new DividerView(layout);
                    layout.addView(dividerView.getView());
                }
            }
        }
    }

    /**
     * findViewById returns the first match, so this measures the first week header. It gives 0
     * when no header was added or layout has not run.
     */
    public int getHeaderHeight() {
        View header = layout.findViewById(R.id.docu_week_list_header);
        return header != null ? header.getHeight() : 0;
    }

    public int getRowHeight() {
        View row = layout.findViewById(R.id.docu_week_list_row);
        return row != null ? row.getHeight() : 0;
    }
}
