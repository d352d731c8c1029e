package com.gardaria.android.documentation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.dao.ExerciseSetBusiness;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.payment.model.Subscription;
import com.gardaria.android.payment.subscription.SubscriptionRepository;
import com.gardaria.android.documentation.training.verticalscroll.ScrollViewParent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Steps of a workout as a person takes them: the plan "Toned body" activated from the server's
 * catalogue (start page, "New plans", plan details, start button), then days, exercises and pages.
 */
public final class Workout {

    private Workout() {
    }

    /** Starts the app and activates "Toned body" as the browse screens do; ends on its overview. */
    static MainActivity startWithActivePlan() throws Exception {
        AppLauncher.startServer();
        MainActivity a = AppLauncher.launch();
        activateTonedBody(a);
        return a;
    }

    /** Activates "Toned body" from the start page as the browse screens do; ends on its overview. */
    public static void activateTonedBody(MainActivity a) throws Exception {
        View root = a.getWindow().getDecorView();
        AppLauncher.waitFor(() -> AppLauncher.findText(root, "New plans") != null);
        AppLauncher.clickText(root, "New plans");
        AppLauncher.waitFor(() -> AppLauncher.findText(root, "TONED BODY") != null);
        AppLauncher.clickText(root, "TONED BODY");
        AppLauncher.waitFor(() -> root.findViewById(R.id.general_blue_footer_button).isEnabled());
        AppLauncher.clickText(root, "START PLAN");
        AppLauncher.waitWithClock(() -> screen(a).equals("DocumentationOverviewFragment"));
    }

    static String screen(MainActivity a) {
        String name = String.valueOf(a.getCurrentFragmentName());
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** Lets the app's clock run on by the given time, running what falls due on the main looper. */
    static void tick(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Taps the exercise row with this title in the workout's exercise list. */
    static void openExercise(MainActivity a, String title) {
        AppLauncher.clickListItem(a.getWindow().getDecorView(), title);
        tick(500);
    }

    /** Taps a value field, switches its input to the numpad, types the keys (numpad key ids) and confirms. */
    static void typeWithNumpad(View root, String fieldDescription, int... keys) {
        touch(byDescription(root, fieldDescription), 10, 10);
        root.findViewById(R.id.inputview_button_switchview).performClick();
        for (int key : keys) {
            root.findViewById(key).performClick();
        }
        root.findViewById(R.id.inputview_button_ok).performClick();
        tick(800);
    }

    /** Gives the account an active subscription through the app's storage (the edit mode is premium). */
    static void grantPremium() {
        Subscription subscription = new Subscription();
        subscription.setProductId("premium");
        subscription.setStatus("active");
        subscription.setExpirationDate(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        new SubscriptionRepository().create(subscription);
    }

    /** Opens the workout and its edit mode with the title bar's edit button. */
    static void editWorkout(MainActivity a, String workoutTitle) {
        View root = a.getWindow().getDecorView();
        AppLauncher.clickText(root, workoutTitle);
        tick(500);
        root.findViewById(R.id.global_titlebar__analysis_edit_button_container).performClick();
        tick(500);
    }

    /** The page shown in the documentation input. */
    static View currentPage(MainActivity a) {
        ScrollViewParent pages = a.getCurrentView().findViewById(R.id.scrollview_parent);
        return pages.getChildAt(pages.getCurrentItem());
    }

    /** Taps the footer of the page shown in the documentation input ("ENTER VALUES", "NEXT SET"). */
    static void nextPage(MainActivity a) {
        currentPage(a).findViewById(R.id.scrollview_textArea).performClick();
        tick(800);
    }

    /** The first shown view with this id. */
    static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View byDescription(View root, String description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (found.isEmpty()) {
            throw new AssertionError("no view described " + description);
        }
        return found.get(0);
    }

    /** The set of the exercise with this title in the plan's first week, as the database holds it. */
    static ExerciseSet storedSet(String exerciseTitle, int index) {
        for (TrainingDay day : new TrainingPlanRepository().getCurrentPlan().getTrainingDays()) {
            for (ExerciseContainer container : day.getWeek() == 1 ? new TrainingDayManager().getExerciseContainers(day)
                    : new ArrayList<ExerciseContainer>()) {
                Exercise exercise = container.getExercises().get(0);
                if (exercise.getTitle().equals(exerciseTitle)) {
                    return new ExerciseSetBusiness().getById(exercise.getSets().get(index).getId());
                }
            }
        }
        throw new AssertionError("no exercise " + exerciseTitle);
    }

    /** The exercise titles of the plan's workout with this name in the given week, as stored. */
    static List<String> storedExerciseTitles(int week, String workoutTitle) {
        List<String> titles = new ArrayList<>();
        for (TrainingDay day : new TrainingPlanRepository().getCurrentPlan().getTrainingDays()) {
            if (day.getWeek() == week && workoutTitle.equals(day.getTitle())) {
                for (ExerciseContainer container : new TrainingDayManager().getExerciseContainers(day)) {
                    titles.add(container.getExercises().get(0).getTitle());
                }
            }
        }
        return titles;
    }

    /** A short touch at the given point of the view (x, y from its top left corner). */
    static void touch(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        x += at[0];
        y += at[1];
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        tick(300);
    }
}
