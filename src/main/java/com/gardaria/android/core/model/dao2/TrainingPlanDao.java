/*
 * Reads and updates stored training plans through ORMLite, each query taking the TrainingPlan DAO
 * from the default DatabaseManager and mostly filtering the categoryType column by a PlanStatus
 * value. Plan lists are ordered newest archivedDate first, and getActivePlan and getArchivedPlans
 * both reuse loadByCategory. Failures are logged or reported through TrackingLogger rather than
 * thrown, so callers get null, an empty list or zero depending on the method. endPlan saves the
 * plan's training days in one batch before updating the plan itself through the inherited persist.
 */
package com.gardaria.android.core.model.dao2;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.filter.PlanStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TrainingPlanDao extends BaseDao<TrainingPlan> {

	private static TrainingPlanDao instance;

	/**
	 * Lazily creates the single shared instance; synchronized so two threads calling it first
	 * cannot both construct one.
	 */
	public static synchronized TrainingPlanDao getInstance() {
		if (instance == null) {
			instance = new TrainingPlanDao();
		}
		return instance;
	}

	/**
	 * Private so instances come only from getInstance; hands the entity class to BaseDao.
	 */
	private TrainingPlanDao() {
		super(TrainingPlan.class);
	}

    /**
     * Returns plans whose categoryType equals the status value, newest archivedDate first, or null
     * if the query throws, so callers must check for null.
     */
    public ArrayList<TrainingPlan> loadByCategory(final PlanStatus planStatus) {
        ArrayList<TrainingPlan> trainingPlans = null;
        try {
            Dao<TrainingPlan, Integer> trainingPlanDao = DatabaseManager.getDefaultInstance().getDao(TrainingPlan.class);
            QueryBuilder<TrainingPlan, Integer> queryBuilder = trainingPlanDao.queryBuilder();

            queryBuilder.where().eq("categoryType", planStatus.getValue());
            queryBuilder.orderBy("archivedDate", false);

            trainingPlans = (ArrayList) trainingPlanDao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            TrackingLogger.logMessage(Log.ERROR, TrainingPlanDao.class.getSimpleName(), "Error while loading archived trainings plan from database.");
            TrackingLogger.reportException(e);
        }
        return trainingPlans;
    }

    public TrainingPlan getActivePlan() {
        // The list is sorted by archivedDate descending, so the last element taken here is the
        // active plan with the oldest archivedDate; with one active plan it is simply that plan.
        final ArrayList<TrainingPlan> activePlans = loadByCategory(PlanStatus.ACTIVE);
        if (activePlans != null && activePlans.size() > 0) {
            return activePlans.get(activePlans.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * Unlike loadByCategory, this starts from an empty list, so a failed query yields an empty
     * result instead of null.
     */
    public ArrayList<TrainingPlan> getCreatedOrArchivedPlans() {
        ArrayList<TrainingPlan> trainingPlans = new ArrayList<>();
        try {
            Dao<TrainingPlan, Integer> trainingPlanDao = DatabaseManager.getDefaultInstance().getDao(TrainingPlan.class);
            QueryBuilder<TrainingPlan, Integer> queryBuilder = trainingPlanDao.queryBuilder();

            // One where clause chains the CREATE and ARCHIVE category matches with a negated
            // isTemporary match, so the result holds created or archived plans that are not
            // flagged temporary.
            queryBuilder.where()
                    .eq("categoryType", PlanStatus.CREATE.getValue())
                    .or()
                    .eq("categoryType", PlanStatus.ARCHIVE.getValue())
                    .and()
                    .not()
                    .eq("isTemporary", true);

            queryBuilder.orderBy("archivedDate", false);
            trainingPlans.addAll(trainingPlanDao.query(queryBuilder.prepare()));

        } catch (SQLException e) {
            TrackingLogger.logMessage(Log.ERROR, TrainingPlanDao.class.getSimpleName(), "Error while loading archived trainings plan from database.");
            TrackingLogger.reportException(e);
        }
        return trainingPlans;
    }

    public ArrayList<TrainingPlan> getArchivedPlans() {
        return loadByCategory(PlanStatus.ARCHIVE);
    }

    /**
     * Returns FAVORITE plans newest archivedDate first, or an empty list on failure.
     */
    public ArrayList<TrainingPlan> getFavoritePlans() {
        ArrayList<TrainingPlan> trainingPlans = new ArrayList<>();
        try {
            final Dao<TrainingPlan, Integer> trainingPlanDao = DatabaseManager.getDefaultInstance().getDao(TrainingPlan.class);
            QueryBuilder<TrainingPlan, Integer> queryBuilder = trainingPlanDao.queryBuilder();

            queryBuilder.where()
                    .eq("categoryType", PlanStatus.FAVORITE.getValue());

            queryBuilder.orderBy("archivedDate", false);
            trainingPlans.addAll(trainingPlanDao.query(queryBuilder.prepare()));

        } catch (SQLException e) {
            TrackingLogger.logMessage(Log.ERROR, TrainingPlanDao.class.getSimpleName(), "Error while loading favorite trainings plan from database.");
            TrackingLogger.reportException(e);
        }
        return trainingPlans;
    }

    /**
     * Returns every plan flagged isTemporary regardless of category, in database order since no
     * orderBy is set, or null if the query throws.
     */
    public ArrayList<TrainingPlan> getTemporaryPlans() {
        try {
            ArrayList<TrainingPlan> trainingPlans = null;

            final Dao<TrainingPlan, Integer> trainingPlanDao = DatabaseManager.getDefaultInstance().getDao(TrainingPlan.class);
            QueryBuilder<TrainingPlan, Integer> queryBuilder = trainingPlanDao.queryBuilder();

            queryBuilder.where()
                    .eq("isTemporary", true);

            final List<TrainingPlan> tempTrainingPlans = trainingPlanDao.query(queryBuilder.prepare());
            trainingPlans = new ArrayList<>(tempTrainingPlans);

            return trainingPlans;
        } catch (SQLException e) {
            TrackingLogger.logMessage(Log.ERROR, TrainingPlanDao.class.getSimpleName(), "Error while loading archived trainings plan from database.");
            TrackingLogger.reportException(e);
            return null;
        }
    }

    /**
     * Marks every unfinished training day as finished, saves all days together, then stores how
     * the plan ended and updates the plan.
     */
    public void endPlan(TrainingPlan trainingPlan, boolean endedByUser) {
        final ArrayList<TrainingDay> trainingDays = trainingPlan.getCopiedTrainingDays();

        for (TrainingDay trainingDay : trainingDays) {
            if (!trainingDay.isFinished()) {
                trainingDay.setTrainingDayFinished(true);
            }
        }

        try {
            final Dao<TrainingDay, Integer> dao = DatabaseManager.getDefaultInstance().getDao(TrainingDay.class);
            // callBatchTasks runs all the createOrUpdate calls together as one batch task.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    for (TrainingDay trainingDay : trainingDays) {
                        // Null entries are skipped when saving.
                        if (trainingDay != null)
                            dao.createOrUpdate(trainingDay);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            TrackingLogger.logMessage(Log.ERROR, TrainingPlanDao.class.getSimpleName(), "Error while set plan ended.");
            TrackingLogger.reportException(e);
        }
        // The stored flag is endedByUser itself, so a false argument saves false here even though
        // the days above were still finished.
        trainingPlan.setPlanEnded(endedByUser);
        persist(Action.UPDATE, trainingPlan);
	}

    /**
     * Counts plans whose expert_id equals the expert's id with a count query rather than loading
     * rows; returns 0 on failure.
     */
    public long countByExpert(final Expert expert) {
        long countPlans = 0;
        try {
            Dao<TrainingPlan, Integer> dao = DatabaseManager.getDefaultInstance().getDao(TrainingPlan.class);
            QueryBuilder<TrainingPlan, Integer> queryBuilder = dao.queryBuilder();

            queryBuilder.where().eq("expert_id", expert.getId());

            countPlans = queryBuilder.countOf();
        } catch (SQLException e) {
            TrackingLogger.logMessage(Log.ERROR, TrainingPlanDao.class.getSimpleName(),
                    "Error while loading number of training plans for an expert from database.");
            TrackingLogger.reportException(e);
        }
        return countPlans;
    }

    /**
     * Finds FAVORITE plans sharing the given plan's API id and title, returning null on failure;
     * the error is reported but no log message is written.
     */
    public List<TrainingPlan> findFavoriteMatches(TrainingPlan trainingPlan) {
        List<TrainingPlan> trainingPlans;
        try {

            final Dao<TrainingPlan, Integer> dao = DatabaseManager.getDefaultInstance().getDao(TrainingPlan.class);
            QueryBuilder<TrainingPlan, Integer> queryBuilder = dao.queryBuilder();

            // The title goes through SelectArg so it is bound as a query argument instead of being
            // written into the SQL text.
            queryBuilder.where()
                    .eq("identifierNumeric", trainingPlan.getApiId())
                    .and()
                    .eq("categoryType", PlanStatus.FAVORITE.getValue())
                    .and()
                    .eq("title", new SelectArg(trainingPlan.getTitle()));

            final List<TrainingPlan> tempTrainingPlans = dao.query(queryBuilder.prepare());
            trainingPlans = new ArrayList<>(tempTrainingPlans);

        } catch (SQLException e) {
            TrackingLogger.reportException(e);
            return null;
        }
        return trainingPlans;
    }
}
