/*
 * Logs one squat set, finishes the "Lower body" workout, and checks its summary and the stored
 * finished flag. It then opens the plan overview, where the workout shows today's date and "Plan
 * finished" opens the finished screen with the count of workouts done.
 */
package com.gardaria.android.documentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.view.MainActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FinishWorkoutTest {

    @Test
    public void aWorkoutIsFinishedWithItsSummaryAndThenThePlan() throws Exception {
        MainActivity a = Workout.startWithActivePlan();
        View root = a.getWindow().getDecorView();
        AppLauncher.clickText(root, "LOWER BODY");
        Workout.openExercise(a, "SQUAT");
        Workout.nextPage(a);
        Workout.nextPage(a);
        // Keys 1l then 2c type 15 repetitions, the value the summary must show.
        Workout.typeWithNumpad(root, "ui_test__inputelement_REPETITION_setpos_0", R.id.inputview_numpad_1l, R.id.inputview_numpad_2c);
        // Back returns to the workout's list, where the FINISH WORKOUT entry is.
        a.onBackPressed();
        Workout.tick(500);

        AppLauncher.clickListItem(root, "FINISH WORKOUT");
        Workout.tick(500);
        List<String> summary = AppLauncher.texts(root);
        assertTrue(summary.toString(), summary.containsAll(List.of("Every workout counts. Keep going!", "SQUAT", "15")));
        // The stored plan marks the week-1 "Lower body" day as finished.
        assertTrue(new TrainingPlanRepository().getCurrentPlan().getTrainingDays().stream()
                .anyMatch(day -> day.getWeek() == 1 && "Lower body".equals(day.getTitle()) && day.isFinished()));

        AppLauncher.openMenuEntry(a, R.string.title_training_plan);
        Workout.tick(500);
        // the finished workout shows its day with the weekday's short name, e.g. "Tu. 15.12.2026"
        LocalDate today = LocalDate.now();
        // The short weekday is the first two letters of the English name plus a period, e.g.
        // "Tuesday" → "Tu."; the date uses the real clock, since nothing fixes it here.
        assertTrue(AppLauncher.texts(root).contains(today.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH).substring(0, 2)
                + ". " + today.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))));
        AppLauncher.clickText(root, "Plan finished");
        Workout.tick(1000);
        assertEquals("DocumentationPlanFinishedFragment", Workout.screen(a));
        // 1 of 12: the plan's 6 weeks with two workouts each, one of them done.
        assertTrue(AppLauncher.texts(root).containsAll(List.of("PLAN FINISHED", "1 of 12 workouts done")));
    }
}
