package com.gardaria.android.core.db.migration;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.util.DeviceUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;

/**
 * Deletes exercise detail image files with a preferred width smaller than the screen width and resets their stored
 * state and preferred width.
 */
public class Migration24 implements IMigration {

	@Override
	public void migrate(SQLiteDatabase sqLiteDatabase, DatabaseHelper databaseHelper) {

		migrateExerciseImages(databaseHelper);
	}

	private void migrateExerciseImages(DatabaseHelper databaseHelper) {
		try {
			Dao<Image, ?> imageDao = databaseHelper.getDao(Image.class);

			String imagePath = databaseHelper.getContext().getFilesDir().getAbsolutePath() + "/images/";

			// names of exercise detail images narrower than the screen
			String screenWidthDp = String.valueOf(DeviceUtil.getScreenWidthDp(databaseHelper.getContext()));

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
					"preferredWidth < " + screenWidthDp);

			// A set is used so that each file is deleted only once.
			HashSet<String> imageNames = new HashSet<>();
			for (String image[] : exercises.getResults()) {
				for (String name : image) {
					imageNames.add(name);
				}
			}

			// The files go before the row update, which uses the same filter, so the listed images
			// are the ones reset. An image 300 wide on a 360 screen loses its file and gets
			// storedOnDevice 0 and preferredWidth 360, so a second run on that screen finds
			// nothing.
			for (String imageName : imageNames) {
				deleteFileFromFileSystem(imagePath + imageName);
			}

			// mark the images as not stored and raise their preferred width
			imageDao.updateRaw("UPDATE IMAGE " +
					"SET storedOnDevice = 0, preferredWidth = " + screenWidthDp +
					" WHERE " +
					"image.id " +
					"IN " +
					"(" +
					"SELECT DISTINCT(exercise.detailImage_id) " +
					"FROM exercise" +
					")" +
					" AND " +
					"preferredWidth < " + screenWidthDp
			);

			exercises.close();

		} catch (SQLException | IOException e) {
			TrackingLogger.logUntagged(Migration24.class.getSimpleName() + " error while deleting exercise images");
		}
	}

	/**
	 * Delete the original file-path from the filesystem, if possible
	 *
	 * @param filePath original file-path to the file which should be deleted
	 */
	public void deleteFileFromFileSystem(String filePath) {
		// A null or empty path is ignored. The result of delete() is not checked, so a missing
		// file passes silently.
		if (filePath == null || filePath.length() <= 0) return;

		File file = new File(filePath);
		file.delete();
	}
}
