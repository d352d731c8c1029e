/*
 * Resolves an expert's gallery images from a comma-separated id string into Image rows. It stores
 * the collected list on the expert, so the lookup only runs while the expert has no gallery list
 * set.
 */
package com.gardaria.android.core.model.dao2;

import android.text.TextUtils;
import android.util.Log;

import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.core.model.Expert;
import com.gardaria.android.core.model.Image;

import java.util.ArrayList;
import java.util.List;

public class ExpertDao extends BaseDao<Expert> {

    private static ExpertDao instance;

    private ExpertDao() {
        super(Expert.class);
    }

    public synchronized static ExpertDao getInstance() {
        if (instance == null) {
            instance = new ExpertDao();
        }
        return instance;
    }

    /**
     * Returns a new empty list without touching the expert when the gallery is already set or the
     * id string is empty; in the first case the expert's existing images are not returned.
     */
    public ArrayList<Image> loadGalleryImages(Expert expert) {
        DatabaseManager dbManager = DatabaseManager.getDefaultInstance();
        ArrayList<Image> images = new ArrayList<>();
        if (expert.getGalleryImages() == null && !TextUtils.isEmpty(expert.getGalleryImagesAsString())) {
            // The escaped comma splits "3,7" into "3" and "7". Each is looked up in the
            // identifierNumeric column, and only the first matching row is kept.
            String[] identifiers = expert.getGalleryImagesAsString().split("\\,");
            for (String galleryImage : identifiers) {
                try {
                    // A failure on one id is logged and the loop goes on, so the result holds
                    // images for the ids that worked; ids with no row are skipped.
                    List<Image> image = dbManager.queryForEq("identifierNumeric", galleryImage, dbManager.getDao(Image.class));
                    if (image != null && image.size() > 0) {
                        images.add(image.get(0));
                    }
                }
                catch (Exception exception) {
                    TrackingLogger.logMessage(Log.ERROR, ExpertDao.class.getSimpleName(), "Error while expert gallery images from database.");
                    TrackingLogger.reportException(exception);
                }
            }
            // The collected list, possibly empty, is stored on the expert as well as returned.
            expert.setGalleryImages(images);
        }
        return images;
    }
}
