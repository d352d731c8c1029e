/*
 * Reloads the bundled exercise catalogue. It empties the StoredExercise and StoredImage tables,
 * parses storedJson/exercises.json from the app assets, and inserts every exercise that is visible
 * and not removed. It then saves the images of those exercises in a second batch. While inserting,
 * it keeps the newest update date in the savedDate field and in the "Base Exercise Last Update"
 * setting, starting from the value already saved.
 */
package com.gardaria.android.core.db.migration;

import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.gardaria.android.LooxApplication;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.db.DatabaseHelper;
import com.gardaria.android.core.model.StoredExercise;
import com.gardaria.android.core.model.StoredImage;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.api.json.JsonUtils;
import com.gardaria.android.api.json.StoredExerciseParser;
import com.gardaria.android.util.DateUtil;

import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class StoredDataMigration implements IMigration {

	private Date savedDate;
	/**
	 * The whole asset is read into one buffer. Read errors and running out of memory are logged
	 * and reported, and the method then returns null.
	 */
	private JsonElement getJsonFromFile(String filename) {
		String jsonData = null;
		try {
			AssetManager assetManager = LooxApplication.getAppContext().getAssets();

			try (InputStream inputStream = assetManager.open("storedJson" + File.separator + filename)) {
				
				byte[] buffer = new byte[inputStream.available()];
				inputStream.read(buffer);
				
				jsonData = new String(buffer, "UTF-8");
			}
		} catch (IOException ioe) {
			TrackingLogger.logUntagged("OOM Error in StoredDataMigration " + ioe.toString());
			TrackingLogger.reportException(ioe);
		} catch (OutOfMemoryError oome) {
			TrackingLogger.logUntagged("OOM Error in StoredDataMigration" + oome.toString());
			TrackingLogger.reportException(oome);
		}
		JsonElement jsonObject = null;
		if (jsonData != null) {
			jsonObject = JsonUtils.parseJson(jsonData);
		}
		return jsonObject;

	}

	@Override
	public void migrate(SQLiteDatabase sqlitedb, DatabaseHelper databaseHelper) {
		// clear stored tables first
		try {
			TableUtils.clearTable(databaseHelper.getConnectionSource(), StoredExercise.class);
			TableUtils.clearTable(databaseHelper.getConnectionSource(), StoredImage.class);
		} catch (SQLException e) {
			TrackingLogger.logException(e);
		}
		final JsonElement exerciseGSON = getJsonFromFile("exercises.json");

		final List<StoredExercise> exercisesFromJsonElement = new StoredExerciseParser().parseExercises(exerciseGSON);

		// get saved last update date!
		savedDate = null;
		// If the setting is empty or fails to parse, savedDate stays null, so the first inserted
		// exercise's date is taken as it is.
		final String savedDateString = SettingsPrefs.getString("Base Exercise Last Update");
		if (!savedDateString.isEmpty()) {
			try {
				savedDate = DateUtil.parseIsoDate(savedDateString);
			} catch (ParseException e) {
				TrackingLogger.logException(e);
			}
		}
		try {
			final ArrayList<StoredImage> imagesToSave = new ArrayList<StoredImage>();

			final Dao<StoredExercise, Integer> storedExerciseDao = databaseHelper.getDao(StoredExercise.class);

			storedExerciseDao.callBatchTasks(new Callable<Object>() {
				public Object call() throws SQLException, ParseException {
					// Example: with no saved date and dates B, A, C in that order where A < B < C,
					// the setting becomes B, then A is skipped, then it becomes C. It ends as the
					// newest date seen.
					for (StoredExercise se : exercisesFromJsonElement) {
						// skip removed or invisible exercises
						if (se.hasStatusRemoved() || !se.isVisibility()) {
							continue;
						} else {
							// save images plus date!
							storedExerciseDao.create(se);
							imagesToSave.addAll(se.getAllImages());
							String toParseDate = se.getUpdateDate();
							Date seDate = null;

							// A ParseException thrown here leaves the callable and reaches the
							// outer catch, so the image batch after it does not run.
							seDate = DateUtil.parseIsoDate(toParseDate);

							// compare local updateTime -> new updateTime
							if (savedDate != null) {

								if (seDate.compareTo(savedDate) <= 0) {
									continue; // if date smaller or equal than
												// saved date -> go on!
								}
							}
							savedDate = seDate;
							SettingsPrefs.setString("Base Exercise Last Update", toParseDate);
						}

					}
					return null;
				};
			});
			final Dao<StoredImage, Integer> storedImageDao = databaseHelper.getDao(StoredImage.class);
			// The images are saved only after every exercise has been inserted. With
			// createOrUpdate, an image that is already saved is updated instead of inserted again.
			storedExerciseDao.callBatchTasks(new Callable<Object>() {
				public Object call() throws SQLException {
					for (StoredImage si : imagesToSave) {
						storedImageDao.createOrUpdate(si);
					}
					return null;
				};
			});
		} catch (Exception e) {
			TrackingLogger.logException(e);
		}
	}

}
