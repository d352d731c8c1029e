/*
 * Brings an older on-device SQLite schema up to the shape the model classes expect by running a
 * fixed, ordered list of changes: ALTER TABLE ADD COLUMN statements, ORMLite table creation from
 * annotated model classes, and one DROP TABLE. migrate first looks up DAOs from the DatabaseHelper
 * and then runs each change inside its own try block. A change that throws, for example because
 * its column or table is already there, is logged with a numbered tag through TrackingLogger, and
 * the next change still runs. A database that already has some of the changes therefore gets the
 * missing ones, and the present ones are only logged as errors. Only a failed DAO lookup stops the
 * whole run.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.gardaria.android._deprecated.model.AnalysisBodyWeightPoint;
import com.gardaria.android.analysis.body.model.BodyAnalysisDataPoint;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.StoredExercise;
import com.gardaria.android.core.model.StoredImage;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.documentation.model.UserComment;
import com.gardaria.android.payment.model.Subscription;

import java.sql.SQLException;

/**
 * Holds no state. All the work is in migrate, so one instance carries nothing from one call to the
 * next.
 */
public class StructureMigration implements IMigration
{

    public StructureMigration()
    {
    }

    /**
     * Runs every step in the listed order against db, using dbHelper's DAOs and connection source.
     * It never throws, because each step catches its own exceptions and the outer catch takes any
     * SQLException from the DAO lookups. Steps that add columns to tables created earlier in the
     * list depend on this order, so moving a creation step below the steps that alter its table
     * would make those steps fail on a fresh upgrade.
     */
    @Override
    public void migrate(SQLiteDatabase db, DatabaseHelper dbHelper)
    {
        // The lookups below all happen before any step runs. If one getDao throws, control jumps
        // straight to the outer catch and no step runs.
        try
        {
            // executeRaw sends its SQL text over the DAO's connection. The table a statement
            // touches is set by the SQL, not by the DAO's class, and several steps below alter a
            // table through a DAO of a different class.
            Dao exerciseSetDao = dbHelper.getDao(ExerciseSet.class);
            Dao exerciseDao = dbHelper.getDao(Exercise.class);
            Dao containerDao = dbHelper.getDao(ExerciseContainer.class);
            Dao expertDao = dbHelper.getDao(Expert.class);
            Dao trainingDayDao = dbHelper.getDao(TrainingDay.class);
            Dao trainingPLanDao = dbHelper.getDao(TrainingPlan.class);
            Dao containerTrainingDao = dbHelper.getDao(TrainingContainer.class);
            dbHelper.getDao(Image.class);
            Dao editPlanTransactionDao = dbHelper.getDao(EditPlanTransaction.class);
            // Each step may fail when the change is already applied; failures are logged and the next step runs.
            try
            {
                // SQLite rejects ADD COLUMN when the column already exists, which sends this step
                // to its catch. Existing rows receive the DEFAULT, so every stored exercise reads
                // exerciseType 0 after this step.
                exerciseDao.executeRaw("ALTER TABLE `exercise` ADD COLUMN exerciseType INTEGER DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                // The numbered tag, here #00 and up to #39 at the end, identifies which step
                // failed in the log. e.toString() appends the exception class and message.
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #00 ").append(e.toString()).toString());
            }
            try
            {
                // Existing sets get durationMax -1, unlike the 0 defaults used by most other
                // integer columns in this list.
                exerciseDao.executeRaw("ALTER TABLE `exercise_set` ADD COLUMN durationMax INTEGER DEFAULT -1;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #01 ").append(e.toString()).toString());
            }
            try
            {
                expertDao.executeRaw("ALTER TABLE `experts` ADD COLUMN galleryImages VARCHAR DEFAULT '';", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #02 ").append(e.toString()).toString());
            }
            try
            {
                // The statement has no IF EXISTS, so on a database without this table it throws
                // and is logged as #03. It runs directly on db rather than through a DAO.
                db.execSQL("drop table training_plan_analysis");
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #03 ").append(e.toString()).toString());
            }
            try
            {
                // Every existing training_day row gets analysis_id 0.
                exerciseDao.executeRaw("ALTER TABLE `training_day` ADD COLUMN analysis_id INTEGER DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #04 ").append(e.toString()).toString());
            }
            try
            {
                // Existing sets start with breakTimerDone set to the FALSE default.
                exerciseDao.executeRaw("ALTER TABLE `exercise_set` ADD COLUMN breakTimerDone BOOLEAN DEFAULT FALSE;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #05 ").append(e.toString()).toString());
            }
            try
            {
                // lastEditDate is added to exercise here and to exercise_set in the next step,
                // each defaulting to 0. Because they are separate steps, one can fail without
                // blocking the other.
                exerciseDao.executeRaw("ALTER TABLE `exercise` ADD COLUMN lastEditDate INTEGER DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #06 ").append(e.toString()).toString());
            }
            try
            {
                exerciseSetDao.executeRaw("ALTER TABLE `exercise_set` ADD COLUMN lastEditDate INTEGER DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #07 ").append(e.toString()).toString());
            }
            try
            {
                // endDate is added as an INTEGER defaulting to 0, here for training_day and two
                // steps later for training_plan.
                trainingDayDao.executeRaw("ALTER TABLE `training_day` ADD COLUMN endDate INTEGER DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #08 ").append(e.toString()).toString());
            }
            try
            {
                // TableUtils.createTable issues CREATE TABLE without IF NOT EXISTS. When this
                // table is already present it throws, and the step is logged as #09. The columns
                // come from UserComment's ORMLite annotations, not from SQL in this file.
                TableUtils.createTable(dbHelper.getConnectionSource(), UserComment.class);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #09 ").append(e.toString()).toString());
            }
            try
            {
                trainingPLanDao.executeRaw("ALTER TABLE `training_plan` ADD COLUMN endDate INTEGER DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #10 ").append(e.toString()).toString());
            }
            try
            {
                trainingPLanDao.executeRaw("ALTER TABLE `exercise` ADD COLUMN startDate INTEGER DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #11 ").append(e.toString()).toString());
            }
            try
            {
                // Sets get startDate with a default of 0, matching the column added to exercise in
                // the surrounding steps.
                trainingPLanDao.executeRaw("ALTER TABLE `exercise_set` ADD COLUMN startDate INTEGER DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #12 ").append(e.toString()).toString());
            }
            try
            {
                exerciseDao.executeRaw("ALTER TABLE `exercise` ADD COLUMN startDate INTEGER DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #13 ").append(e.toString()).toString());
            }
            try
            {
                // Creates the table for the class from the _deprecated package. Like every
                // createTable step here, it fails and is logged if the table already exists.
                TableUtils.createTable(dbHelper.getConnectionSource(), AnalysisBodyWeightPoint.class);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #14 ").append(e.toString()).toString());
            }
            try
            {
                // Creates the table for User. Step #38 later adds columns to `user`, so this step
                // has to stay ahead of it.
                TableUtils.createTable(dbHelper.getConnectionSource(), User.class);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #15 ").append(e.toString()).toString());
            }
            try
            {
                // Creates the table for BodyAnalysisDataPoint, next to the AnalysisBodyWeightPoint
                // table made in #14.
                TableUtils.createTable(dbHelper.getConnectionSource(), BodyAnalysisDataPoint.class);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #16 ").append(e.toString()).toString());
            }
            try
            {
                // Both statements share one try. If usedForAnalysis already exists, the first
                // throws and trainingType is skipped too, so trainingType is added only in a run
                // where usedForAnalysis is also added. Existing containers get usedForAnalysis 1.
                containerTrainingDao.executeRaw("ALTER TABLE `training_container` ADD COLUMN usedForAnalysis BOOLEAN DEFAULT 1;", new String[0]);
                containerTrainingDao.executeRaw("ALTER TABLE `training_container` ADD COLUMN trainingType VARCHAR DEFAULT '';", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #17 ").append(e.toString()).toString());
            }
            try
            {
                // Creates the table for EditPlanTransaction. Steps #35 and #37 add columns to
                // `editPlanTransaction` later in this same method.
                TableUtils.createTable(dbHelper.getConnectionSource(), EditPlanTransaction.class);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #18 ").append(e.toString()).toString());
            }
            try
            {
                // Unlike most columns here, existing rows get NULL instead of 0. The same holds
                // for the other original*_id columns added in #20 to #23.
                trainingDayDao.executeRaw("ALTER TABLE `training_day` ADD COLUMN originalTrainingDay_id INTEGER DEFAULT NULL;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #19 ").append(e.toString()).toString());
            }
            try
            {
                // Runs through the ExerciseContainer DAO although it alters training_container. As
                // noted for executeRaw, only the SQL text decides the table.
                containerDao.executeRaw("ALTER TABLE `training_container` ADD COLUMN originalTrainingContainer_id INTEGER DEFAULT NULL;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #20 ").append(e.toString()).toString());
            }
            try
            {
                containerDao.executeRaw("ALTER TABLE `exercise_container` ADD COLUMN originalExerciseContainer_id INTEGER DEFAULT NULL;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #21 ").append(e.toString()).toString());
            }
            try
            {
                exerciseDao.executeRaw("ALTER TABLE `exercise` ADD COLUMN originalExercise_id INTEGER DEFAULT NULL;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #22 ").append(e.toString()).toString());
            }
            try
            {
                exerciseSetDao.executeRaw("ALTER TABLE `exercise_set` ADD COLUMN originalSet_id INTEGER DEFAULT NULL;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #23 ").append(e.toString()).toString());
            }
            try
            {
                // These eleven statements span exercise, training_day, exercise_container and
                // exercise_set but share one try. The first one that throws skips all the rest.
                // For example, if isBodyWeightExercise already exists, none of the other ten
                // columns is added by this block.
                exerciseSetDao.executeRaw("ALTER TABLE `exercise` ADD COLUMN isBodyWeightExercise BOOLEAN DEFAULT 0;", new String[0]);
                exerciseSetDao.executeRaw("ALTER TABLE `exercise` ADD COLUMN useAdditionalWeight BOOLEAN DEFAULT 0;", new String[0]);
                // Existing exercises get the text 'UNDEFINED' in this column, as they do in
                // trainingGroup below.
                exerciseSetDao.executeRaw("ALTER TABLE `exercise` ADD COLUMN exerciseDisplayType ENUM_STRING DEFAULT 'UNDEFINED';", new String[0]);
                exerciseSetDao.executeRaw("ALTER TABLE `exercise` ADD COLUMN addedByUser BOOLEAN DEFAULT 0;", new String[0]);
                exerciseSetDao.executeRaw("ALTER TABLE `exercise` ADD COLUMN isTemporary BOOLEAN DEFAULT 0;", new String[0]);
                exerciseSetDao.executeRaw("ALTER TABLE `exercise` ADD COLUMN trainingGroup ENUM_STRING DEFAULT 'UNDEFINED';", new String[0]);
                // addedExercises, changedExercises and deletedExercises start at 0 on every
                // existing training_day.
                exerciseSetDao.executeRaw("ALTER TABLE `training_day` ADD COLUMN addedExercises INTEGER DEFAULT 0;", new String[0]);
                exerciseSetDao.executeRaw("ALTER TABLE `training_day` ADD COLUMN changedExercises INTEGER DEFAULT 0;", new String[0]);
                exerciseSetDao.executeRaw("ALTER TABLE `training_day` ADD COLUMN deletedExercises INTEGER DEFAULT 0;", new String[0]);
                exerciseSetDao.executeRaw("ALTER TABLE `exercise_container` ADD COLUMN isTemporary BOOLEAN DEFAULT 0;", new String[0]);
                exerciseSetDao.executeRaw("ALTER TABLE `exercise_set` ADD COLUMN isTemporary BOOLEAN DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #24 ").append(e.toString()).toString());
            }
            try
            {
                // Steps #25 to #29 each alter training_plan in a try of their own. A column that
                // already exists blocks only its own step, not the others.
                trainingPLanDao.executeRaw("ALTER TABLE `training_plan` ADD COLUMN categoryType INTEGER DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #25 ").append(e.toString()).toString());
            }
            try
            {
                trainingPLanDao.executeRaw("ALTER TABLE `training_plan` ADD COLUMN customizationType INTEGER DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #26 ").append(e.toString()).toString());
            }
            try
            {
                // changedPermanently defaults to 0, so existing plans read as not changed
                // permanently.
                trainingPLanDao.executeRaw("ALTER TABLE `training_plan` ADD COLUMN changedPermanently BOOLEAN DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #27 ").append(e.toString()).toString());
            }
            try
            {
                trainingPLanDao.executeRaw("ALTER TABLE `training_plan` ADD COLUMN archivedDate INTEGER DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #28 ").append(e.toString()).toString());
            }
            try
            {
                trainingPLanDao.executeRaw("ALTER TABLE `training_plan` ADD COLUMN originType INTEGER DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #29 ").append(e.toString()).toString());
            }
            try
            {
                // The three isTemporary columns share one try, in order plan, day, container. If
                // training_plan already has the column, the day and container columns are not
                // added in this step.
                trainingPLanDao.executeRaw("ALTER TABLE `training_plan` ADD COLUMN isTemporary BOOLEAN DEFAULT 0;", new String[0]);
                trainingDayDao.executeRaw("ALTER TABLE `training_day` ADD COLUMN isTemporary BOOLEAN DEFAULT 0;", new String[0]);
                containerTrainingDao.executeRaw("ALTER TABLE `training_container` ADD COLUMN isTemporary BOOLEAN DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #30 ").append(e.toString()).toString());
            }
            try
            {
                // Added as VARCHAR with an empty-string default rather than as an INTEGER date
                // like the other date columns.
                trainingPLanDao.executeRaw("ALTER TABLE `exercise` ADD COLUMN update_date VARCHAR DEFAULT '';", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #31 ").append(e.toString()).toString());
            }
            try
            {
                // The stored-image and stored-exercise tables are created by two separate steps,
                // #32 and #33, so one existing table does not block the other.
                TableUtils.createTable(dbHelper.getConnectionSource(), StoredImage.class);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #32 ").append(e.toString()).toString());
            }
            try
            {
                TableUtils.createTable(dbHelper.getConnectionSource(), StoredExercise.class);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #33 ").append(e.toString()).toString());
            }
            try
            {
                // Both columns go to exercise with an empty-string default. If exerciseTypeIds
                // already exists, trainingFoci is skipped.
                trainingPLanDao.executeRaw("ALTER TABLE `exercise` ADD COLUMN exerciseTypeIds VARCHAR DEFAULT '';", new String[0]);
                trainingPLanDao.executeRaw("ALTER TABLE `exercise` ADD COLUMN trainingFoci VARCHAR DEFAULT '';", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #34 ").append(e.toString()).toString());
            }
            try
            {
                // Needs `editPlanTransaction` to exist, which step #18 or an earlier schema
                // provides. The three statements share one try. Existing rows get planTitle '',
                // planRecommendedDuration 1 and targetWorkoutId 0.
                editPlanTransactionDao.executeRaw("ALTER TABLE `editPlanTransaction` ADD COLUMN planTitle VARCHAR DEFAULT '';", new String[0]);
                editPlanTransactionDao.executeRaw("ALTER TABLE `editPlanTransaction` ADD COLUMN planRecommendedDuration INTEGER DEFAULT 1;", new String[0]);
                editPlanTransactionDao.executeRaw("ALTER TABLE `editPlanTransaction` ADD COLUMN targetWorkoutId INTEGER DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #35 ").append(e.toString()).toString());
            }
            try
            {
                // Existing training days get isUserTitle FALSE.
                exerciseDao.executeRaw("ALTER TABLE `training_day` ADD COLUMN isUserTitle BOOLEAN DEFAULT FALSE;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #36 ").append(e.toString()).toString());
            }
            try
            {
                // A separate step from #35, so detailImageId is still added when the #35 block
                // stopped early.
                exerciseDao.executeRaw("ALTER TABLE `editPlanTransaction` ADD COLUMN detailImageId INTEGER DEFAULT 0;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #37 ").append(e.toString()).toString());
            }
            try
            {
                // SQLite accepts String as a declared column type. Without a DEFAULT clause,
                // existing user rows hold NULL in each of these columns, and only newsletterActive
                // gets a default. The first statement to fail skips every later one in this block.
                exerciseDao.executeRaw("ALTER TABLE `user` ADD COLUMN firstname String;", new String[0]);
                exerciseDao.executeRaw("ALTER TABLE `user` ADD COLUMN lastname String;", new String[0]);
                exerciseDao.executeRaw("ALTER TABLE `user` ADD COLUMN birthdate String;", new String[0]);
                exerciseDao.executeRaw("ALTER TABLE `user` ADD COLUMN password String;", new String[0]);
                exerciseDao.executeRaw("ALTER TABLE `user` ADD COLUMN mail String;", new String[0]);
                exerciseDao.executeRaw("ALTER TABLE `user` ADD COLUMN token String;", new String[0]);
                exerciseDao.executeRaw("ALTER TABLE `user` ADD COLUMN newsletterActive BOOLEAN DEFAULT FALSE;", new String[0]);
                exerciseDao.executeRaw("ALTER TABLE `user` ADD COLUMN agbAcceptedAppVersion String;", new String[0]);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #38 ").append(e.toString()).toString());
            }
            try
            {
                // The last step in the list. A new table appended after it runs after every
                // earlier change.
                TableUtils.createTable(dbHelper.getConnectionSource(), Subscription.class);
            }
            catch (Exception e)
            {
                TrackingLogger.logUntagged((new StringBuilder()).append("StructureMigration error #39 ").append(e.toString()).toString());
            }
        }
        catch (SQLException e)
        {
            // Reached only when a getDao lookup throws, because every step catches its own
            // exceptions. No step has run by then, and the exception object itself is logged
            // rather than a tagged string.
            TrackingLogger.logException(e);
        }
    }
}
