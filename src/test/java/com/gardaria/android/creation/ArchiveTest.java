/*
 * Walks own plans through the archive. Two plans are created on a paid account, each is started in
 * turn through the overwrite dialogs, and one is deleted in the archive's edit mode. Each step is
 * checked on screen and in the store, through TrainingPlanRepository and TrainingPlanDao's counts
 * by status. The steps depend on their order: the second start needs an active plan to overwrite,
 * the "overwrite and save" case needs that plan marked as changed, and the delete then leaves the
 * active plan alone.
 */
package com.gardaria.android.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.R;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.dao2.TrainingPlanDao;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.dialog.DeletePlanDialog;
import com.gardaria.android.dialog.OverwriteCustomPlanDialog;
import com.gardaria.android.dialog.OverwritePlanDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ArchiveTest {

    @Test
    public void archiveActivatesOverwritesAndDeletesPlans() throws Exception {
        MainActivity a = AppLauncher.launchFresh();
        // Must come before the second create, which needs the paid account.
        OwnPlans.paid();
        OwnPlans.create(a, "Plan A", 1);
        OwnPlans.create(a, "Plan B", 2);
        // Rows show titles upper-cased, so the plans are looked for as "PLAN A" and "PLAN B".
        List<String> shown = AppLauncher.texts(OwnPlans.root(a));
        assertTrue(shown.contains("PLAN A") && shown.contains("PLAN B"));
        TrainingPlanRepository plans = new TrainingPlanRepository();

        // Null means no overwrite dialog opened, since no plan was active yet.
        assertNull(OwnPlans.start(a, "PLAN A"));
        OwnPlans.awaitActive(a, "Plan A");

        // plain overwrite: the active plan is replaced and not kept
        Dialog overwrite = OwnPlans.start(a, "PLAN B");
        assertTrue(overwrite instanceof OverwritePlanDialog);
        AppLauncher.clickText(overwrite.getWindow().getDecorView(), a.getString(R.string.dialog_button_overwrite_plan));
        OwnPlans.awaitActive(a, "Plan B");
        // Exactly one ACTIVE row remains. The list comparison below fixes both which plans are
        // stored and the order in which getAllPlans returns them.
        assertEquals(1, TrainingPlanDao.getInstance().loadByCategory(PlanStatus.ACTIVE).size());
        assertEquals(List.of("Plan B", "Plan A"), titles(plans.getAllPlans()));

        // a changed active plan: "overwrite and save" keeps it in the archive
        TrainingPlan active = plans.getCurrentPlan();
        // Marking the active plan as changed and writing it back makes the next start offer
        // OverwriteCustomPlanDialog instead of OverwritePlanDialog.
        active.setChangedPermanently(true);
        plans.update(active);
        overwrite = OwnPlans.start(a, "PLAN A");
        assertTrue(overwrite instanceof OverwriteCustomPlanDialog);
        AppLauncher.clickText(overwrite.getWindow().getDecorView(), a.getString(R.string.dialog_button_overwrite_and_save_plan));
        OwnPlans.awaitActive(a, "Plan A");
        // Waits for the third stored plan, because keeping the replaced plan can finish after the
        // overview is shown. Then one plan is ACTIVE and one is in ARCHIVE.
        AppLauncher.waitFor(() -> plans.getAllPlans().size() == 3);
        assertEquals(1, TrainingPlanDao.getInstance().loadByCategory(PlanStatus.ACTIVE).size());
        assertEquals(1, TrainingPlanDao.getInstance().loadByCategory(PlanStatus.ARCHIVE).size());

        // delete own plan A in the archive's edit mode: it is gone, its active copy stays
        AppLauncher.openMenuEntry(a, R.string.plan_edit_title_plan_archive);
        // Turns on the archive's edit mode, which shows each row's edit area with the right-hand
        // button used next.
        a.findViewById(R.id.global_titlebar__analysis_edit_button_container).performClick();
        AppLauncher.idle();
        OwnPlans.row((ListView) a.findViewById(R.id.list), "PLAN A")
                .findViewById(R.id.plans_archive_list_row_view_editarea__rightbutton).performClick();
        AppLauncher.idle();
        OwnPlans.confirm(a);
        // The delete dialog is picked up as the latest dialog shown after the confirm.
        Dialog delete = ShadowDialog.getLatestDialog();
        assertTrue(delete instanceof DeletePlanDialog);
        AppLauncher.clickText(delete.getWindow().getDecorView(), a.getString(R.string.dialog_button_yes_delete));
        AppLauncher.waitFor(() -> plans.getAllPlans().size() == 2);
        // Two plans titled Plan B remain and no own "PLAN A" row is listed, while the current plan
        // is still titled Plan A.
        assertEquals(List.of("Plan B", "Plan B"), titles(plans.getAllPlans()));
        assertFalse(AppLauncher.texts(OwnPlans.root(a)).contains("PLAN A"));
        assertEquals("Plan A", plans.getCurrentPlan().getTitle());
    }

    /**
     * Maps plans to their titles in the same order, so whole lists can be compared with List.of.
     */
    private static List<String> titles(List<TrainingPlan> plans) {
        List<String> titles = new ArrayList<>();
        for (TrainingPlan plan : plans) {
            titles.add(plan.getTitle());
        }
        return titles;
    }
}
