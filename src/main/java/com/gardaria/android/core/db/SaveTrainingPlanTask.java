/*
 * Saves a training plan's days and containers, and, when the plan's expert is linked to fewer than
 * two plans, saves that expert and its images. It then deletes the plan row through
 * TrainingPlanRepository and sends a result code to the given Handler.
 */
package com.gardaria.android.core.db;

import android.os.Handler;
import android.os.Message;

import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExpertBusiness;
import com.gardaria.android.core.model.dao.ImageBusiness;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;

import java.util.ArrayList;

public class SaveTrainingPlanTask extends DatabaseTask<Void, Void, Boolean> {

    private Handler handler;
    private Boolean result;
    private TrainingPlan plan;

    public SaveTrainingPlanTask(Handler handler, TrainingPlan plan) {
        this.handler = handler;
        this.plan = plan;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        result = true;
        TrainingDayManager trainingDayManager = new TrainingDayManager();
        // Covers the whole day list returned by getTrainingDays, with true passed as the second
        // argument.
        trainingDayManager.saveDaysAndContainers(plan.getTrainingDays(), true);

        TrainingPlanRepository trainingPlanRepository = new TrainingPlanRepository();

        final Expert expert = plan.getExpert();
        if (expert != null) {

            // Counts the stored plans that reference this expert. For example, a count of 1 saves
            // the expert, while a count of 2 skips the whole block.
            long planCount = trainingPlanRepository.countPlansByExpert(expert);
            // Below 2 the expert is saved, together with its images
            if (planCount < 2) {
                ExpertBusiness expertBusiness = new ExpertBusiness();
                expertBusiness.save(expert);

                // The list holds the detail image, then the preview image, then every gallery
                // image, and all of them are saved in one saveAll call.
                ArrayList<Image> images = new ArrayList<>();
                images.add(expert.getDetailImage());
                images.add(expert.getPreviewImage());
                images.addAll(expert.getGalleryImages());

                ImageBusiness imageBusiness = new ImageBusiness();
                imageBusiness.saveAll(images);
            }
        }

        // The plan row is deleted only after its days and expert have been handled.
        trainingPlanRepository.delete(this.plan);

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Message msg = Message.obtain();
        // The message carries only the code; no plan is attached.
        if (result == true) {
            msg.what = MSG_SUCCESS;
        } else {
            msg.what = MSG_ERROR;
        }

        this.handler.sendMessage(msg);
    }
}
