package com.gardaria.android.activation;

import android.os.Handler;
import android.os.Message;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.core.db.DatabaseTask;
import com.gardaria.android.core.db.ExtendTrainingPlanTask;
import com.gardaria.android.core.db.PlanActivationTask;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.UserSetting;
import com.gardaria.android.core.model.dao.TrackingSettingRepository;
import com.gardaria.android.core.model.dao.TrainingPlanHolder;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.dao.UserSettingRepository;
import com.gardaria.android.core.model.dao2.TrainingPlanDao;
import com.gardaria.android.core.model.filter.PlanStatus;

import java.util.ArrayList;

/**
 * Activates a training plan
 */
public class PlanActivator {

    /**
     * Set by activate(), then replaced by the repository's current plan once persistence succeeds.
     */
    private TrainingPlan plan;


    /**
     * Expects a PLAN_ACTIVATE head. It is removed, and any later actions in the list are not
     * processed.
     */
    public void activate(ArrayList<PlanAction> actions) {

        // save all active plans
        archiveActivePlans();

        // select the next plan in line to activate
        plan = actions.remove(0).getPlan();
        // plan must be non-null, otherwise getTitle() throws.
        TrackingLogger.logUntagged("Activate new Plan: " + plan.getTitle());

        // persist the selected plan
        persistPlan();
    }


    /**
     * save all active plans and their images
     */
    private void archiveActivePlans() {

        // Active plans are saved with their images in the background. Persisting the new plan
        // starts without waiting, and these saves do not continue the queue.
        ArrayList<TrainingPlan> tpList = TrainingPlanDao.getInstance().loadByCategory(PlanStatus.ACTIVE);

        // A null or empty list means there is nothing to save.
        if (tpList == null || tpList.isEmpty()) {
            return;
        } else {
            ImagePreloader imagePreloader = new ImagePreloader();
            for (TrainingPlan tp : tpList) {
                imagePreloader.preloadPlan(tp);
            }
        }

    }


    /**
     * persist the plan and announce it on success
     */
    private void persistPlan() {

        // Bound to the calling thread's looper, which must exist.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what 1 is success. Any other value requires obj to be a Throwable, which is
                // reported, and the loading dialog is hidden.
                if (msg.what == DatabaseTask.MSG_SUCCESS) {
                    // Re-read from the repository so later steps see the persisted state.
                    plan = new TrainingPlanRepository().getCurrentPlan();
                    announcePlan();
                } else {
                    LoadingDialogManager.hideLoading();
                    TrackingLogger.logUntagged("!!! - Plan activation failed in ActivatePlanAsyncTask - !!!");
                    TrackingLogger.reportException((Throwable) msg.obj);
                }
            }
        };

        // create the activation task with the proper handler
        PlanActivationTask planActivationTask = new PlanActivationTask(handler, plan);
        planActivationTask.execute();
    }


    /**
     * extend the current plan and publish it
     */
    private void announcePlan() {

        // create the extension task with the proper handler
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Flags are reset and the plan posted only when what is 1; other results hide
                // the loading dialog and are reported.
                if (msg.what == DatabaseTask.MSG_SUCCESS) {
                    resetPlanFlags();
                    resetSettingFlags();
                    // This post reaches PlanManager.onShowActivePlanEvent, which shows the plan
                    // overview.
                    EventBus.post(new TrainingPlanHolder((TrainingPlan) msg.obj));
                } else {
                    LoadingDialogManager.hideLoading();
                    TrackingLogger.logUntagged("!!! - Plan extension failed in ExtendTrainingPlanTask - !!!");
                    if (msg.obj instanceof Throwable) {
                        TrackingLogger.reportException((Throwable) msg.obj);
                    }
                }
            }
        };

        // execute plan extension task (create and start)
        ExtendTrainingPlanTask extendTrainingPlanTask = new ExtendTrainingPlanTask(handler, new TrainingPlanRepository().getCurrentPlan());
        // Extends the repository's current plan, not the field.
        extendTrainingPlanTask.execute();

    }


    /**
     * reset the plan finished flag of the tracking settings
     */
    private void resetPlanFlags() {
        // Clears the plan-finished tracking flag for the newly activated plan.
        TrackingSettingRepository mTrackingSettingsRepository = new TrackingSettingRepository();
        mTrackingSettingsRepository.getTrackingSetting().setTracked_PlanFinished(false);
        mTrackingSettingsRepository.saveTrackingSetting();
    }


    /**
     * set plan info settings back to false
     */
    private void resetSettingFlags() {
        UserSettingRepository mUserSettingRepository = new UserSettingRepository();
        UserSetting userSetting = mUserSettingRepository.getCurrentSetting();
        userSetting.setInfo_notallworkoutsdoneextraweek(false);
        userSetting.setInfo_notallworkoutsdone(false);
        userSetting.setPlanInfoPopupDisplayed(false);
        // All three cleared info flags are saved in one write.
        mUserSettingRepository.saveCurrentSetting();
    }


}
