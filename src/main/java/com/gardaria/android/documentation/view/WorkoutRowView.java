/*
 * Inflates one training-day row into the given parent and binds its number, title, subtitle and
 * customization marker. Tapping the row opens that day's exercise list fragment. Edited days show
 * their last edit date and completion percentage, while untouched days show duration and exercise
 * count instead. The position passed in is the day's place within its week, and it is used both
 * for the displayed number and for the fragment that opens.
 */
package com.gardaria.android.documentation.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.documentation.fragment.DocumentationExerciseListFragment;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.FormatUtil;
import com.gardaria.android.util.TranslationUtil;

public class WorkoutRowView extends BaseWidget<LinearLayout> {

    public WorkoutRowView(int pos, TrainingDay trainingDay, ViewGroup parent) {
        view = inflateView(R.layout.docu_week_list_row, parent);
        // The row is bound before the click listener is attached; the listener only captures
        // trainingDay and pos.
        bindRow(trainingDay, view, pos);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContextHolder.getActivity().clearFragment(DocumentationExerciseListFragment.newInstance(trainingDay, pos));
            }
        });
    }

    private void bindRow(final TrainingDay trainingDay, LinearLayout row, int index) {
        boolean ownPlan = trainingDay.getTrainingPlan().isCreatedByUser();
        boolean hasChanges = new TrainingDayManager().hasChanges(trainingDay);
        TextView dayNumber = (TextView) row.findViewById(R.id.docu_week_list_row__day_number);
        TextView dayTitle = (TextView) view.findViewById(R.id.docu_week_list_row__workout_title);
        TextView subtitle = (TextView) view.findViewById(R.id.docu_week_list_row__subtitle);

        // The zero-based position is shown one-based, so position 0 is labelled from the value 1.
        String dayText = FormatUtil.padTwoDigits(index + 1);
        dayNumber.setText(dayText);
        dayTitle.setText(trainingDay.getTitle().toUpperCase());
        // An edited day replaces the duration text with its last edit date and reveals the
        // completion percentage, e.g. "75%".
        if (trainingDay.isEdited()) {
            subtitle.setText(DateUtil.formatDateWithWeekday(trainingDay.getLastEditDate(), true));
            TextView percentage = (TextView) view.findViewById(R.id.docu_week_list_row__percentage);
            percentage.setText(new TrainingDayManager().getCompletionPercent(trainingDay) + "%");
            percentage.setVisibility(View.VISIBLE);
        } else {
            String durationString = "";
            // Only plans the user did not create show a duration. It is the day's duration divided
            // by 60 and rounded up, so 61 becomes 2 and 120 stays 2, followed by " | " and the
            // exercise count.
            if (!ownPlan) {
                durationString = String.valueOf((int) Math.ceil(trainingDay.getDuration() / 60.0)) + " "
                        + TranslationUtil.getString(R.string.trainingday_duration_short) + " | ";
            }
            String text = durationString
                    + String.valueOf(trainingDay.getExerciseActualCount()) + " "
                    + TranslationUtil.getString(R.string.trainingday_exercises);
            subtitle.setText(text);
        }

        ImageView customizedImage = ((ImageView) view.findViewById(R.id.docu_week_list_row__customized_image));

        // The marker shows only for changed days in plans the user did not create.
        if (hasChanges && !ownPlan) {
            customizedImage.setVisibility(View.VISIBLE);
        }
    }
}
