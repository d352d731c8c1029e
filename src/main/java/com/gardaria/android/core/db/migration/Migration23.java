/*
 * Removes old exercise detail images from disk and from the database, and points the affected
 * exercises at their preview images. It reads the names of detail images that are referenced by
 * exercises and fall within the identifierNumeric bound, then deletes those files. Next it
 * collects the same images' ids, switches the exercises, and deletes the image rows by the
 * collected ids. Any SQLException or IOException ends the work at that point and is logged without
 * its details.
 */
package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.Image;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;

/**
 * Deletes old exercise detail images and lets the exercises use their preview images instead.
 */
public class Migration23 implements IMigration {

	@Override
	public void migrate(SQLiteDatabase sqLiteDatabase, DatabaseHelper databaseHelper) {

		migrateExerciseImages(databaseHelper);
	}

	private void migrateExerciseImages(DatabaseHelper databaseHelper) {
		try {
			Dao<Exercise, ?> exerciseDao = databaseHelper.getDao(Exercise.class);
			Dao<Image, ?> imageDao = databaseHelper.getDao(Image.class);

			// The stored image name is appended directly to this images folder under the app's
			// files directory to form each file path.
			String imagePath = databaseHelper.getContext().getFilesDir().getAbsolutePath() + "/images/";

			// names of old exercise detail images
			GenericRawResults<String []> exercises = imageDao.queryRaw("SELECT imageName " +
					"FROM " +
					"image " +
					"WHERE " +
					"image.id " +
					"IN " +
					"(" +
					"SELECT DISTINCT(exercise.detailImage_id) " +
					"FROM exercise" +
					")" +
					" AND " +
					"identifierNumeric <= 39742");

			List<String[]> eatIds = exercises.getResults();
			exercises.close();

			HashSet<String> imageNames = new HashSet<>();
			// Each raw row holds the single selected column, so each inner loop adds one name, and
			// the set drops duplicate names so each file is deleted once.
			for (String image[] : eatIds) {
				for (String name : image) {
					imageNames.add(name);
				}
			}

			for (String imageName : imageNames) {
				deleteFileFromFileSystem(imagePath + imageName);
			}

			// ids of old exercise detail images, taken before the exercises are switched
			GenericRawResults<String []> oldImages = imageDao.queryRaw("SELECT id " +
					"FROM " +
					"image " +
					"WHERE " +
					"image.id " +
					"IN " +
					"(" +
					"SELECT DISTINCT(exercise.detailImage_id) " +
					"FROM exercise" +
					")" +
					" AND " +
					"identifierNumeric <= 39742");

			List<String[]> oldImageIds = oldImages.getResults();
			oldImages.close();

			// Builds a comma list such as 12,15 from rows {12} and {15}; it has to be read before
			// the UPDATE below, because afterwards the switched exercises no longer reference
			// these images through detailImage_id and the subquery would miss them.
			StringBuilder ids = new StringBuilder();
			for (String row[] : oldImageIds) {
				if (ids.length() > 0) ids.append(',');
				ids.append(row[0]);
			}

			exerciseDao.executeRawNoArgs("UPDATE " +
					"exercise SET detailImage_id = previewImage_id " +
					"WHERE " +
					"detailImage_id IN (SELECT id from image WHERE image.identifierNumeric <= 39742)"
			);

			// delete the old image entries
			String rawStatement = "DELETE " +
					"FROM " +
					"image " +
					"WHERE " +
					"image.id " +
					"IN " +
					"(" +
					ids +
					")" +
					" AND " +
					"identifierNumeric <= 39742";

			// With no collected ids, the statement would hold an empty IN list, so the delete is
			// skipped.
			if (ids.length() > 0) {
				imageDao.executeRawNoArgs(rawStatement);
			}

		} catch (SQLException | IOException e) {
			TrackingLogger.logUntagged(Migration23.class.getSimpleName() + " error while deleting exercise images");
		}
	}

	/**
	 * Delete the original file-path from the filesystem, if possible
	 *
	 * @param filePath original file-path to the file which should be deleted
	 */
	public void deleteFileFromFileSystem(String filePath) {
		// Null or empty paths return early; File.delete signals failure by returning false, which
		// is ignored, so a missing file is passed over without error.
		if (filePath == null || filePath.length() <= 0) return;

		File file = new File(filePath);
		file.delete();
	}
}
