package com.gardaria.android.activation;

import android.os.Handler;
import android.os.Message;

import com.gardaria.android.callback.Action;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.core.db.SaveImagesTask;
import com.gardaria.android.core.db.SaveTrainingPlanTask;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;

import java.util.ArrayList;

/**
 * ImagePreloader helper class:
 * saves plans and their images and fires successive events for the main thread.
 */
public class ImagePreloader {

    TrainingPlan plan;
    private ArrayList<PlanAction> pendingActions;
    /**
     * True only via startPreload. Direct preloadPlan callers save without continuing the queue.
     */
    private boolean continueAfterLoad = false;


    /**
     * get + store all images for the given plan
     */
    private void loadImages(TrainingPlan plan) {

        // collect all images we ever may need
        ArrayList<Image> images = collectImages(plan);

        // prepare loading
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // check flag and continue
                if (continueAfterLoad) {
                    // The queue continues once the image save task reports back, whatever its
                    // result.
                    EventBus.post(new ActionsChangedEvent(pendingActions));
                }
            }
        };

        // load in background
        SaveImagesTask saveImages = new SaveImagesTask(handler, images);
        saveImages.execute();
    }


    /**
     * Collects the preview and detail images plus images of original exercises only. Duplicates
     * are kept.
     */
    public ArrayList<Image> collectImages(TrainingPlan plan) {

        ArrayList<Image> tpImages = new ArrayList<Image>();

        // main plan images
        tpImages.add(plan.getPreviewImage());
        tpImages.add(plan.getDetailImage());

        // original exercises images
        ArrayList<Exercise> dayExercises = new ArrayList<Exercise>();
        // Days are flattened first, so exercises stay in day order.
        for (TrainingDay day : plan.getTrainingDays()) {
            dayExercises.addAll(day.getAllExercises());
        }
        for (Exercise exercise : dayExercises) {
            if (exercise.isOriginalExercise()) {
                tpImages.addAll(exercise.getAllImageEntities());
            }
        }

        return tpImages;
    }


    /**
     * preload the first plan of the actions and finish by continuing with the next action
     *
     * @param actions
     */
    public void startPreload(ArrayList<PlanAction> actions) {
        // The head is removed before saving so the posted queue starts with the next step.
        this.continueAfterLoad = true;
        this.pendingActions = actions;
        this.plan = actions.get(0).getPlan();
        actions.remove(0);
        preloadPlan(plan);
    }


    /**
     * preload a plan as well as its images
     */
    public void preloadPlan(TrainingPlan plan) {
        // No follow-up action is run. Images still load after the plan save.
        preloadPlanThen(plan, null);
    }


    /**
     * preload a plan as well as its images and perform an action
     */
    public void preloadPlanThen(final TrainingPlan plan, final Action action) {

        // initiate callback
        Handler handler = new Handler() {
            // Images load only after the plan save finishes. The action runs right after image
            // loading starts, not when it ends.
            @Override
            public void handleMessage(Message msg) {
                // load all images for that plan
                loadImages(plan);
                // if set, perform the action after the plan was saved
                if (action != null) {
                    action.perform();
                }
            }
        };

        // save in background
        SaveTrainingPlanTask saveTrainingPlan = new SaveTrainingPlanTask(handler, plan);
        saveTrainingPlan.execute();

    }
}
