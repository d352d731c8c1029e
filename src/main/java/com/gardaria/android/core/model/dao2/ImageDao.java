/*
 * Singleton data access for Image rows, with queries for images still to be stored on the device.
 * findNotStoredOnDevice and countNotStoredOnDevice share the condition storedOnDevice false and
 * preferredWidth not 0. The count also requires imageName to be non-null, so it can be smaller
 * than the size of the list.
 */
package com.gardaria.android.core.model.dao2;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.Image;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ImageDao extends BaseDao<Image> {

    private static ImageDao instance;

    private ImageDao() {
        super(Image.class);
    }

    public static ImageDao getInstance() {
        if (instance == null) {
            instance = new ImageDao();
        }
        return instance;
    }

    /**
     * Returns all rows with exactly that imageName; null when the query throws, an empty list when
     * no row matches.
     */
    public List<Image> findByImageName(String imageName) {
        List<Image> images = null;
        try {
            QueryBuilder<Image, Integer> queryBuilder = DatabaseManager.getDefaultInstance().getDao(entityClass).queryBuilder();
            Where<Image, Integer> where = queryBuilder.where();
            where.eq("imageName", imageName);
            images = queryBuilder.query();
        }
        catch (Exception exception) {
            TrackingLogger.logMessage(Log.ERROR, ImageDao.class.getSimpleName(), "Error while query for image by name");
            TrackingLogger.reportException(exception);
        }
        return images;
    }

    /**
     * The result is never null: query rows are added to a list created before the try, which stays
     * empty on failure.
     */
    public ArrayList<Image> findNotStoredOnDevice() {
        ArrayList<Image> images = new ArrayList<>();
        try {
            Dao<Image, Integer> imageDao = DatabaseManager.getDefaultInstance().getDao(entityClass);
            QueryBuilder<Image, Integer> queryBuilder = imageDao.queryBuilder();
            Where<Image, Integer> where = queryBuilder.where();
            where.eq("storedOnDevice", false).and().not().eq("preferredWidth", 0);
            images.addAll(imageDao.query(queryBuilder.prepare()));
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, ImageDao.class.getSimpleName(), "Error while query all images which are not stored on device");
            TrackingLogger.reportException(exception);
        }
        return images;
    }

    /**
     * Counts with countOf instead of loading rows; returns 0 on failure, the same value as when
     * nothing matches.
     */
    public long countNotStoredOnDevice() {
        long count = 0;
        try {
            Dao<Image, Integer> imageDao = DatabaseManager.getDefaultInstance().getDao(entityClass);
            QueryBuilder<Image, Integer> queryBuilder = imageDao.queryBuilder();
            Where<Image, Integer> where = queryBuilder.where();
            where.eq("storedOnDevice", false).and().not().eq("preferredWidth", 0).and().isNotNull("imageName");
            count = queryBuilder.countOf();
        }
        catch (SQLException exception) {
            TrackingLogger.logMessage(Log.ERROR, ImageDao.class.getSimpleName(), "Error while loading number of images which are not stored on device from database.");
            TrackingLogger.reportException(exception);
        }
        return count;
    }
}
