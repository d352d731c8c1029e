/*
 * Loads and saves the user's comment for an exercise, keyed by a footprint string taken from the
 * exercise. A lookup accepts either of two footprint forms, so a comment stored under the
 * title-based form is still found. When nothing is found, a new unsaved comment carrying the
 * current footprint is returned, and only saveComment writes it to the database.
 */
package com.gardaria.android.documentation.model.storage;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.dao2.BaseDao;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.documentation.model.UserComment;

import java.sql.SQLException;
import java.util.List;

public class UserCommentDao extends BaseDao<UserComment> {

    private static UserCommentDao instance;

    private UserCommentDao() {
        super(UserComment.class);
    }

    public static synchronized UserCommentDao getInstance() {
        if (instance == null) {
            instance = new UserCommentDao();
        }
        return instance;
    }

    public UserComment getComment(Exercise exercise) {
        String exerciseFootprint = exercise.getIdentityFootprintWithoutSets();
        String deprecatedFootprint = exercise.getIdentityFootprintWithTitleWithoutSets();
        UserComment comment = null;
        try {
            DatabaseManager manager = DatabaseManager.getDefaultInstance();
            Dao<UserComment, Integer> userCommentDao = manager.getDao(entityClass);
            QueryBuilder<UserComment, Integer> queryBuilder = userCommentDao.queryBuilder();
            Where<UserComment, Integer> where = queryBuilder.where();
            where.eq("exerciseFootprint", exerciseFootprint)
                    .or()
                    .eq("exerciseFootprint", deprecatedFootprint);
            PreparedQuery<UserComment> preparedQuery = queryBuilder.prepare();
            List<UserComment> userComments = userCommentDao.query(preparedQuery);
            if (userComments.size() > 0) {
                comment = userComments.get(0);
            }
        } catch (SQLException e) {
            TrackingLogger.logMessage(Log.ERROR, UserCommentDao.class.getSimpleName(), "Error while getting the user comment for the exercise " + exercise.getExerciseId() + " from the database.");
            TrackingLogger.reportException(e);
        }

        // Reached on no match or after an SQL error, so callers always get a comment object and
        // cannot tell a new one from a failed lookup.
        if (comment == null) {
            comment = new UserComment(exerciseFootprint);
        }
        return comment;
    }

    /**
     * Saves the UserComment object in the database
     */
    public void saveComment(UserComment comment) {
        DatabaseManager manager = DatabaseManager.getDefaultInstance();
        try {
            // Errors are logged and reported but not rethrown, so a failed save is silent to the
            // caller.
            manager.createOrUpdate(entityClass, comment, manager.getDao(entityClass));
        } catch (SQLException e) {
            TrackingLogger.logMessage(Log.ERROR, UserCommentDao.class.getSimpleName(), "Error while saving the user comment for an exercise in the database.");
            TrackingLogger.reportException(e);
        }
    }

}
