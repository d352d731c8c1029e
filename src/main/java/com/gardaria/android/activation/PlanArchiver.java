package com.gardaria.android.activation;

import android.os.Handler;
import android.os.Message;

import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.core.db.DatabaseTask;
import com.gardaria.android.core.db.PlanCategoryChangeTask;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.dialog.LoadingDialogManager;

import java.util.ArrayList;

/**
 * Archive a plan and continue with the remaining actions.
 */
public class PlanArchiver {

    /**
     * The queue remainder after the archive step, posted back once archiving succeeds.
     */
    private ArrayList<PlanAction> pendingActions;


    public void archiveAndContinue(ArrayList<PlanAction> actions) {
        pendingActions = actions;
        TrainingPlan plan = actions.get(0).getPlan();
        // The head is removed before archiving so the posted queue starts with the next step.
        actions.remove(0);
        archivePlan(plan);
    }


    /**
     * archive a specific plan
     *
     * @param plan plan to be archived
     */
    public void archivePlan(TrainingPlan plan) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // check result
                if (msg.what == DatabaseTask.MSG_SUCCESS) {
                    // Only what 1 continues the queue; any other result ends the chain here and
                    // hides the loading dialog.
                    notifyArchived();
                } else {
                    LoadingDialogManager.hideLoading();
                }
            }
        };
        PlanCategoryChangeTask changeTask = new PlanCategoryChangeTask(handler, plan, PlanStatus.ARCHIVE);
        changeTask.execute();
    }


    /**
     * archive was done publish the new action state to the manager
     */
    private void notifyArchived() {
        // pick the next step
        EventBus.post(new ActionsChangedEvent(pendingActions));
    }


}
