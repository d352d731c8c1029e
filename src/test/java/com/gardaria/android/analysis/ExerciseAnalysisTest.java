/*
 * Follows squat history from the training analysis entry. After two weeks of logged squats and
 * premium, the exercise opens on the whole-history page, where graph, best-weight, total-weight
 * and total-repetition figures are compared; a tap on the graph then lists the workouts. The data
 * comes from Workouts, so the numbers follow its 3 × 10 sets at 20 and 25 kg.
 */
package com.gardaria.android.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.analysis.exercise.view.ExerciseAnalysisPagerFragment;
import com.gardaria.android.analysis.exercise.view.ExerciseAnalysisValueListFragment;
import com.gardaria.android.core.view.MainActivity;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExerciseAnalysisTest {

    @Test
    public void exerciseHistoryAsGraphAndValueList() throws Exception {
        MainActivity a = AppLauncher.launchFresh();
        Workouts.twoWeeksOfSquats(a);
        Workouts.givePremium();
        AppLauncher.openMenuEntry(a, R.string.title_analysis_training);
        // The analysis list fills asynchronously, so the test waits until the exercise's title
        // appears before clicking it.
        AppLauncher.waitFor(() -> AppLauncher.findText(a.getCurrentView(), "SQUAT") != null);
        AppLauncher.clickText(a.getCurrentView(), "SQUAT");

        // the whole history: best weight from 20 kg last week to 25 kg today
        ExerciseAnalysisPagerFragment analysis = (ExerciseAnalysisPagerFragment) a.getCurrentFragment();
        ViewPager pager = a.getCurrentView().findViewById(R.id.analysis_pager_fragment_view__pager);
        assertEquals("Alles", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        List<Float> graph = analysis.getDataPoint(pager.getCurrentItem()).getValues();
        assertEquals(List.of(20f, 25f), List.of(graph.get(0), graph.get(graph.size() - 1)));
        assertShows(a, "20.0", "kg", "+5.0", "kg", "25.0", "kg");
        // the same history totalled per workout: weight x repetitions, then repetitions
        AppLauncher.clickText(a.getCurrentView(), "TOTAL WEIGHT");
        // Totals per workout are 3 × 10 × 20 = 600 and 3 × 10 × 25 = 750, a rise of 150;
        // repetitions stay at 30 in both.
        assertShows(a, "600", "kg", "+150", "kg", "750", "kg");
        AppLauncher.clickText(a.getCurrentView(), "TOTAL REPETITIONS");
        assertShows(a, "30", "reps", "0", "reps", "30", "reps");

        // a tap on the graph lists each workout with its sets, newest first
        ((ViewGroup) pager).getChildAt(0).performClick();
        AppLauncher.idle();
        assertTrue(a.getCurrentFragment() instanceof ExerciseAnalysisValueListFragment);
        List<String> texts = AppLauncher.texts(a.getCurrentView());
        assertEquals(texts.toString(), 20, texts.size());
        // Newest first: today's first set starts at index 1 with 25 kg, and last week's first set
        // starts ten texts later with 20 kg.
        assertEquals(List.of("01", "10", "25"), texts.subList(1, 4));
        assertEquals(List.of("01", "10", "20"), texts.subList(11, 14));
    }

    /**
     * Passes only if the texts appear consecutively and in this order on screen; on failure, the
     * message lists everything shown.
     */
    private static void assertShows(MainActivity a, String... texts) {
        List<String> shown = AppLauncher.texts(a.getCurrentView());
        assertTrue(shown.toString(), Collections.indexOfSubList(shown, List.of(texts)) >= 0);
    }
}
