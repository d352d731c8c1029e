/*
 * Shows a summary of one training day: its completion percentage as a number and an animated
 * circle, a body map of the muscles worked, and a motivational message chosen from the percentage.
 * Everything is built once, in the constructor, from a layout inflated with the given container. A
 * layout listener then stretches the view to at least the device content height, so a short
 * summary still fills the screen area.
 */
package com.gardaria.android.exercise.list;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.muscle.MuscleNavigatorView;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.core.view.c.CircleProgressView;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DayDetailView extends BaseWidget<RelativeLayout> {

    public DayDetailView(TrainingDay day, ViewGroup container) {
        view = inflateView(R.layout.analysis_day_daydetail, container);

        TrainingDayManager manager = new TrainingDayManager();
        int percentage = manager.getCompletionPercent(day);
        // The completion percent is computed once here and reused for both the circle and the
        // message.
        setPercentage(percentage);

        ArrayList<Exercise> exercises = day.getAllExercises();
        updateMuscles(exercises);
        setMotivation(percentage);

        view.getViewTreeObserver()
            .addOnGlobalLayoutListener(new GlobalLayoutListener(view) {

                @Override
                public void onLayoutReady() {
                    int height = DeviceUtil.getContentHeight();

                    // stretch the view to fill at least the content area
                    if (view.getHeight() < height) {
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.height = height;
                        view.setLayoutParams(params);
                    }
                }
            });
    }

    private void updateMuscles(ArrayList<Exercise> exercises) {

        MuscleNavigatorView nav;

        ArrayList allMuscles = new ArrayList<>();

        for (Exercise exercise : exercises) {
            // Only exercises with some completion, in containers marked for analysis, add muscles;
            // a 0% exercise adds none.
            if (exercise.getCompletedPercentage() > 0 &&
                    exercise.getExerciseContainer().getTrainingContainer().isUsedForAnalysis()) {
                List exerciseMuscles = exercise.getAffectedMuscles();
                allMuscles.addAll(exerciseMuscles);
            }
        }

        // drop duplicate muscles
        HashSet muscleSet = new HashSet<>();
        // After de-duplication, the muscle order follows the HashSet rather than the order of the
        // exercises.
        muscleSet.addAll(allMuscles);

        allMuscles.clear();
        allMuscles.addAll(muscleSet);

        RelativeLayout.LayoutParams params;

        ViewGroup muscleManContainer = (ViewGroup) view
                .findViewById(R.id.analysis_day_daydetail__muscleManArea);

        nav = new MuscleNavigatorView(muscleManContainer);
        nav.setTheme(MuscleNavigatorView.Theme.DARK);
        nav.setMuscles(allMuscles);
        nav.load();

        params = (RelativeLayout.LayoutParams) muscleManContainer.getLayoutParams();

        // The muscle area is as tall as the screen width in pixels minus what dpToPixelsBoxed
        // gives for 50dp, so the body map scales with the device width.
        params.height = DeviceUtil.getScreenWidthPx() - DeviceUtil.dpToPixelsBoxed(50);
        muscleManContainer.setLayoutParams(params);
        muscleManContainer.addView(nav.getView());
    }

    private void setPercentage(int intPercentage) {
        TextView textViewPercentage = (TextView) view
                .findViewById(R.id.analysis_day_daydetail__percentageArea_percentage);

        textViewPercentage.setText(String.valueOf(intPercentage));

        CircleProgressView circleProgress;

        int radius = DeviceUtil.dpToPixelsBoxed(130);
        int padding = DeviceUtil.dpToPixelsBoxed(5);
        CircleProgressView.LineWidth linewidth = CircleProgressView.LineWidth.THICK_LINE;

        // A 130dp circle with 5dp padding and a thick line, animated up to the given percentage.
        circleProgress = new CircleProgressView(LooxApplication.getAppContext(), radius, padding, linewidth);
        circleProgress.setPercentage(intPercentage);
        circleProgress.animateProgress();

        ViewGroup percentageArea = (ViewGroup) view
                .findViewById(R.id.analysis_day_daydetail__percentageArea);

        // Inserted at index 0, so it is drawn before the existing children, including the
        // percentage text.
        percentageArea.addView(circleProgress, 0);
    }

    private void setMotivation(int intPercentage) {
        String message = "";

        // Picks one of five messages for the bands 0–25, 26–50, 51–75, 76–99 and 100. For example,
        // 50 falls in the second band and 51 in the third. Any value outside 0–100 leaves the
        // message empty.
        if (intPercentage >= 0 && intPercentage <= 25) {
            message = TranslationUtil
                    .getString(R.string.analysis_day_daydetail_percentage_0_24);
        } else if (intPercentage > 25 && intPercentage <=50) {
            message = TranslationUtil
                    .getString(R.string.analysis_day_daydetail_percentage_25_50);
        } else if (intPercentage > 50 && intPercentage <=75) {
            message = TranslationUtil
                    .getString(R.string.analysis_day_daydetail_percentage_51_74);
        } else if (intPercentage > 75 && intPercentage <=99) {
            message = TranslationUtil
                    .getString(R.string.analysis_day_daydetail_percentage_75_99);
        } else if (intPercentage == 100) {
            message = TranslationUtil
                    .getString(R.string.analysis_day_daydetail_percentage_100);
        }

        TextView textViewMotivate = (TextView) view.findViewById(R.id.analysis_day_daydetail__motivate);
        textViewMotivate.setText(message);
    }
}
