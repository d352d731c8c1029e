/*
 * Helpers that carry out own-plan steps on a running MainActivity through its views. They open the
 * archive from the side menu, create, open and start plans, confirm a screen, and find views by
 * type or by shown text. Most steps click and then idle the main looper, so the next step sees the
 * screen the click led to; create and awaitActive wait instead, since their result comes later.
 * Rows are matched by the text they show, so callers pass titles as shown, often upper-cased.
 */
package com.gardaria.android.creation;


import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.dialog.OverwriteCustomPlanDialog;
import com.gardaria.android.documentation.fragment.DocumentationOverviewFragment;
import com.gardaria.android.dialog.OverwritePlanDialog;
import com.gardaria.android.payment.model.Subscription;
import com.gardaria.android.payment.subscription.SubscriptionRepository;


import org.robolectric.shadows.ShadowDialog;

/** The steps a person takes with own plans, shared by this package's tests and the backup test. */
public final class OwnPlans {

    private OwnPlans() {
    }

    /** A paid account (an active subscription row): a second own plan is a premium feature. */
    static void paid() {
        Subscription subscription = new Subscription();
        subscription.setProductId("plus");
        subscription.setStatus("active");
        // The subscription ends 30 days from now: 30 × 86,400,000 ms = 2,592,000,000 ms. That
        // exceeds int's 2,147,483,647, so the long literals are needed to avoid overflow.
        subscription.setExpirationDate(System.currentTimeMillis() + 30L * 86_400_000L);
        new SubscriptionRepository().create(subscription);
    }

    /** Archive → "Create a new plan", names it, adds workouts up to the given count and saves. */
    public static void create(MainActivity a, String title, int workouts) throws Exception {
        AppLauncher.openMenuEntry(a, R.string.plan_edit_title_plan_archive);
        AppLauncher.clickText(root(a), a.getString(R.string.plan_edit_create_new_plan));
        firstEdit(a.getCurrentFragment().getView()).setText(title);
        // Runs workouts − 1 times because a new plan starts with one workout: create(a, "Plan B",
        // 2) clicks once, and a count of 1 or less clicks none.
        for (int i = 1; i < workouts; i++) {
            a.findViewById(R.id.edit_plan_training_day_add_container__button).performClick();
        }
        confirm(a);
        // Waiting for the archive list means the save has finished before the caller reads the
        // store.
        AppLauncher.waitFor(() -> a.getCurrentFragment() instanceof com.gardaria.android.creation.fragment.ArchiveListFragment);
    }

    /** Archive → taps the row that shows this title (the plan's details open). */
    static void open(MainActivity a, String title) {
        AppLauncher.openMenuEntry(a, R.string.plan_edit_title_plan_archive);
        ListView list = a.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppLauncher.findText(list.getChildAt(i), title) != null) {
                // Position and id are both passed as the child index, which matches the adapter
                // only while the list is at its top. A missing row fails with the texts that are
                // shown.
                list.performItemClick(list.getChildAt(i), i, i);
                AppLauncher.idle();
                return;
            }
        }
        throw new AssertionError("no archive row \"" + title + "\": " + AppLauncher.texts(list));
    }

    /** Opens the plan from the archive and taps "Start plan"; returns the overwrite dialog, if one opens. */
    static Dialog start(MainActivity a, String title) {
        // Dialogs from earlier steps are cleared so only those opened by this start are scanned.
        // Any other dialog kind is ignored, and null means neither overwrite dialog opened.
        ShadowDialog.reset();
        open(a, title);
        a.findViewById(R.id.general_blue_footer_button).performClick();
        AppLauncher.idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof OverwritePlanDialog || dialog instanceof OverwriteCustomPlanDialog) {
                return dialog;
            }
        }
        return null;
    }

    /** Waits until the plan with this title is the active one and its overview is shown. */
    static void awaitActive(MainActivity a, String title) throws Exception {
        // Polls with the clock advancing, since activation completes later. A fresh repository
        // each round reads the current plan anew, and both the title and the overview fragment
        // must match.
        AppLauncher.waitWithClock(() -> {
            TrainingPlan current = new TrainingPlanRepository().getCurrentPlan();
            return current != null && title.equals(current.getTitle())
                    && a.getCurrentFragment() instanceof DocumentationOverviewFragment;
        });
    }

    static void confirm(MainActivity a) {
        // The title bar's confirm button, after which the looper is idled so the resulting screen
        // is in place.
        a.findViewById(R.id.global_titlebar__filter_confirm).performClick();
        AppLauncher.idle();
    }

    static View root(MainActivity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Depth-first search that also checks the view itself; it returns the first EditText found, or
     * null if there is none.
     */
    static EditText firstEdit(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The child of the list (a row) that shows this text. */
    static View row(ViewGroup list, String text) {
        // Only direct children are checked, and the first whose subtree shows the text wins, so
        // text found in two rows picks the upper one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppLauncher.findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row \"" + text + "\": " + AppLauncher.texts(list));
    }

    /** The first shown view of this type in the tree. */
    static View find(View view, Class<?> type) {
        // Only a VISIBLE match is returned, so a hidden view of the same type earlier in the tree
        // is skipped. Groups are searched whatever their own visibility.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
