/*
 * Renames stored image files to the last path segment of their links, then gives every training
 * plan default values for its new attributes. Images are handled first, as one batch of updates.
 * Afterwards each plan gets category ACTIVE, a customization level from its exercise change
 * counts, an archive date of 0 and a changed-permanently flag, and is then updated on its own. A
 * failing image query or plan update is logged and the rest goes on, while an SQL error in getDao
 * or in the plan query ends the step.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ImageBusiness;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.filter.ChangeLevel;
import com.gardaria.android.core.model.filter.PlanStatus;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Renames the image files to the names taken from their links and sets the new plan attributes.
 */
public class Migration16 implements IMigration {

    @Override
    public void migrate(SQLiteDatabase db, DatabaseHelper databaseHelper) {
        try {
            Dao<TrainingPlan, ?> planDao;
            List<TrainingPlan> plans;
            TrainingPlan plan;
            // Rename images files names
            migratePlanImagesFiles(databaseHelper.getDao(Image.class));
            planDao = databaseHelper.getDao(TrainingPlan.class);
            // Others migration
            plans = planDao.queryForAll();
            for (TrainingPlan trainingPlan : plans) {
                plan = trainingPlan;
                migratePlanCategory(plan);
                migratePlanCustomizationStatus(plan);
                // migratePlanChangedPermanently resets the flag to false before
                // migrateChangedPermanently may set it to true, so these two calls must stay in
                // this order.
                migratePlanChangedPermanently(plan);
                migratePlanArchiveTimeStamp(plan);
                migrateChangedPermanently(plan);
                updatePlan(planDao, plan);
            }
        } catch (SQLException e) {
            TrackingLogger.logException(e);
        }
    }

    private void migratePlanCategory(TrainingPlan plan) {
        plan.setCategoryTypeEnum(PlanStatus.ACTIVE);
    }

    /**
     * Totals the added, changed and deleted counts over all training days of the plan. Any total
     * of 2 or more gives COMPLETELY_CHANGED; otherwise any total of exactly 1 gives
     * MINIMAL_CHANGE, and all zeros give NO_CHANGES. Example: 1, 1, 0 is MINIMAL_CHANGE; 0, 2, 0
     * is COMPLETELY_CHANGED.
     */
    private void migratePlanCustomizationStatus(TrainingPlan trainingPlan) {
        int addedExercises = 0;
        int changedExercises = 0;
        int deletedExercises = 0;
        for (TrainingDay day : trainingPlan.getTrainingDays()) {
            addedExercises += day.getAddedExercises();
            changedExercises += day.getChangedExercises();
            deletedExercises += day.getDeletedExercises();
        }

        if (addedExercises < 2 && changedExercises < 2 && deletedExercises < 2) {
            if (addedExercises == 1 || changedExercises == 1 || deletedExercises == 1)
                trainingPlan.setCustomizationTypeEnum(ChangeLevel.MINIMAL_CHANGE);
            else
                trainingPlan.setCustomizationTypeEnum(ChangeLevel.NO_CHANGES);
        } else
            trainingPlan.setCustomizationTypeEnum(ChangeLevel.COMPLETELY_CHANGED);
    }

    private void migratePlanChangedPermanently(TrainingPlan plan) {
        plan.setChangedPermanently(false);
    }

    private void migratePlanArchiveTimeStamp(TrainingPlan plan) {
        plan.setArchivedDate(0L);
    }

    /**
     * Sums all three change counts over the days that TrainingDayManager returns as the
     * recommended week, and sets the flag when the sum is above 0; it never sets the flag back to
     * false.
     */
    private void migrateChangedPermanently(TrainingPlan trainingPlan) {
        int changedPermanently = 0;
        for (TrainingDay day : new TrainingDayManager().getRecommendedWeekDays(trainingPlan)) {
            changedPermanently += day.getAddedExercises() + day.getChangedExercises() + day.getDeletedExercises();
        }
        if (changedPermanently > 0)
            trainingPlan.setChangedPermanently(true);

    }

    /**
     * Each plan is updated in its own batch, and the exception is logged here, so one failing plan
     * does not stop the loop in migrate.
     */
    public void updatePlan(final Dao<TrainingPlan, ?> planDao, final TrainingPlan trainingPlan) {
        try {
            planDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    planDao.update(trainingPlan);
                    return null;
                }
            });
        } catch (Exception e) {
            TrackingLogger.logException(e);
        }
    }

    private void migratePlanImagesFiles(Dao<Image, ?> imageDao) {
        // Stays null if the query fails; in that case no file is renamed and nothing is saved.
        ArrayList<Image> images = null;
        try {
            images = new ArrayList<Image>(imageDao.queryForAll());
        } catch (SQLException e1) {
            TrackingLogger.logException(e1);
        }
        // A file is renamed only if it exists, but the stored name changes for every image with a
        // link. An image without a link has no name to take and keeps its own.
        if (images != null) {
            for (Image image : images) {
                if (image.getImageLink() == null) continue;
                renameImageFile(image);
                image.setImageName(getNewImageName(image));
            }
            persitImageName(imageDao, images);
        }
    }

    private void persitImageName(Dao<Image, ?> imageDao, ArrayList<Image> tempList) {

        try {
            final Dao<Image, ?> tempDao = imageDao;
            final ArrayList<Image> images = tempList;
            tempDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    for (Image tempImage : images) {
                        tempDao.update(tempImage);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            TrackingLogger.logException(e);
        }
    }

    private void renameImageFile(Image image) {
        new ImageBusiness();
        String path = ImageBusiness.getImageDirectory();
        File oldName = new File(path, getOldImageName(image));
        File newName = new File(path, getNewImageName(image));
        if (oldName.exists()) {
            oldName.renameTo(newName);
        }
    }

    /**
     * Takes everything after the last slash of the link. A link without a slash is returned whole,
     * since lastIndexOf gives -1 and substring then starts at 0. Example: a link ending in
     * /img/42/squat.png gives squat.png.
     */
    private String getNewImageName(Image image) {
        String temp = null;
        int position = image.getImageLink().lastIndexOf("/");
        temp = image.getImageLink().substring(position + 1);
        return temp;
    }

    /**
     * Builds the name the file had before: the image id followed by the link's extension, from the
     * last dot on. Example: id 7 and a link ending in squat.png give 7.png. A null image, or a
     * null or empty link, gives an empty name.
     */
    private String getOldImageName(Image image) {
        String result = "";
        if (image != null && image.getImageLink() != null && image.getImageLink().length() > 0) {
            String link = image.getImageLink();
            String fileExtension = link.substring(link.lastIndexOf("."), link.length());
            result = String.valueOf(image.getId() + fileExtension);
        }
        return result;
    }
}
