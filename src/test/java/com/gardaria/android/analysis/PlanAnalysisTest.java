/*
 * Checks that the training analysis entry is gated by premium and then shows the current plan week
 * by week. Without a subscription, the entry raises an upsell dialog whose member button opens the
 * purchase screen. After givePremium, the same entry opens the week layer, whose texts are
 * compared in on-screen order against the squats Workouts logged.
 */
package com.gardaria.android.analysis;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.analysis.plan.view.PlanAnalysisWeekLayerFragment;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.dialog.PremiumUpsellDialog;
import com.gardaria.android.payment.PurchaseFragment;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlanAnalysisTest {

    @Test
    public void weeksOfThePlanShowWhatWasDoneAgainstThePlan() throws Exception {
        MainActivity a = AppLauncher.launchFresh();
        Workouts.twoWeeksOfSquats(a);

        // without premium the entry offers the purchase
        AppLauncher.openMenuEntry(a, R.string.title_analysis_training);
        Dialog upsell = ShadowDialog.getLatestDialog();
        // The dialog must be both the upsell type and still showing.
        assertTrue(upsell instanceof PremiumUpsellDialog && upsell.isShowing());
        AppLauncher.clickText(upsell.getWindow().getDecorView(), a.getString(R.string.dialog_button_become_member));
        assertTrue(a.getCurrentFragment() instanceof PurchaseFragment);

        Workouts.givePremium();
        AppLauncher.openMenuEntry(a, R.string.title_analysis_training);
        assertTrue(a.getCurrentFragment() instanceof PlanAnalysisWeekLayerFragment);
        // Waits for the asynchronous fill, then reads the texts once for all assertions below.
        AppLauncher.waitFor(() -> AppLauncher.findText(a.getCurrentView(), "SQUAT") != null);
        List<String> texts = AppLauncher.texts(a.getCurrentView());
        // workouts and exercises done of those planned: 2 of 16 days, 2 of 80 exercises
        assertTrue(texts.toString(), texts.containsAll(List.of("2/16", "2/80")));
        // week 1 against week 2: total weight 600 -> 750 kg (+25 %), repetitions 30 -> 30
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, List.of("1", "2", "600", "KG", "750", "KG", "+25", "%", "30", "REPS", "30", "REPS", "0", "%")) >= 0);
        // the exercise with its best set
        assertTrue(texts.toString(), Collections.indexOfSubList(texts, List.of("KG", "25", "SQUAT")) >= 0);
    }
}
