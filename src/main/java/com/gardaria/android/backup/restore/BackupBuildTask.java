/*
 * doInBackground collects the data from the plan, body analysis and comment stores and hands it,
 * with the user and images given at construction, to PlanExporter. Any exception is logged and
 * reported, and the result becomes null. onPostExecute turns the result into exactly one handler
 * message. Each run sends that one message and nothing else.
 */
package com.gardaria.android.backup.restore;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.JsonObject;
import com.gardaria.android.analysis.body.model.BodyAnalysisBusiness;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.backup.export.PlanExporter;
import com.gardaria.android.core.db.DatabaseTask;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.documentation.model.dao.UserCommentBusiness;

import java.util.List;

/**
 * Builds the backup JSON in the background through PlanExporter: the user, the body analysis
 * values, the favourite plans, the created and archived plans, the active plan, the user comments
 * and the given images. what == 1 carries the JsonObject in obj; a failure sends 0.
 */
class BackupBuildTask extends DatabaseTask<Void, Void, JsonObject> {

    /**
     * Receives the single result message of this task.
     */
    private final Handler handler;
    private final User user;
    private final List<Image> images;

    BackupBuildTask(Handler handler, User user, List<Image> images) {
        this.handler = handler;
        this.user = user;
        this.images = images;
    }

    @Override
    protected JsonObject doInBackground(Void... params) {
        try {
            // One repository instance serves all three plan queries.
            TrainingPlanRepository planStore = new TrainingPlanRepository();
            return new PlanExporter().export(
                    user,
                    new BodyAnalysisBusiness().getCompleteBodyAnalysisData(),
                    planStore.getFavoritePlansList(),
                    planStore.getAllPlans(),
                    planStore.getCurrentPlan(),
                    new UserCommentBusiness().getComments(),
                    images);
        } catch (Exception e) {
            // A failure in any store or in the exporter ends here; the null returned is the
            // failure signal for onPostExecute.
            TrackingLogger.logMessage(Log.ERROR, BackupUploader.TAG, "Build backup data failed.");
            TrackingLogger.reportException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JsonObject data) {
        // Taken from the shared message pool; the handler's looper recycles it after dispatch.
        Message msg = Message.obtain();
        if (data != null) {
            msg.what = MSG_SUCCESS;
            msg.obj = data;
        } else {
            msg.what = MSG_ERROR;
        }
        handler.sendMessage(msg);
    }
}
