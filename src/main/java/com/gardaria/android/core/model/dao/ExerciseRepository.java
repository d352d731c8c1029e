/*
 * Serves stored exercises to the app and keeps them in step with the server. Lookups and filters
 * go through the StoredExerciseDao held by the base class. Search builds a lowercase,
 * umlaut-normalised text for each exercise and keeps those containing every query word.
 * updateFromServer starts an ExercisesRequest and passes its parsed JSON to a JsonParseTask, while
 * applySync merges a parsed exercise list into the database and moves the stored last-update
 * timestamp forward. toExercise turns a stored exercise into an Exercise and converts its images.
 */
package com.gardaria.android.core.model.dao;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gardaria.android.BuildConfig;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.StoredExercise;
import com.gardaria.android.core.model.StoredImage;
import com.gardaria.android.core.model.dao2.StoredExerciseDao;
import com.gardaria.android.core.model.filter.AffectedMuscle;
import com.gardaria.android.core.model.filter.BodyFocus;
import com.gardaria.android.core.model.filter.TrainingGroup;
import com.gardaria.android.ui.dimens.Dimens;
import com.gardaria.android.settings2.SettingsPrefs;
import com.gardaria.android.network.request.CurrentDateParams;
import com.gardaria.android.network.request.ExercisesRequest;
import com.gardaria.android.api.json.BaseExerciseParser;
import com.gardaria.android.api.json.JsonUtils;
import com.gardaria.android.api.json.StoredExerciseParser;
import com.gardaria.android.loaders.JsonParseTask;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.FormatUtil;
import com.gardaria.android.util.TranslationUtil;
import com.google.gson.JsonElement;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ExerciseRepository extends BaseDao<StoredExercise> {

  private static final String TAG = "l";

  private static long leaseStart;

  /**
   * Orders exercises by title, ignoring case, by comparing the lowercased titles; search and
   * filterExercises sort their results with it.
   */
  private Comparator<? super StoredExercise> titleComparator = new Comparator<StoredExercise>() {
    @Override public int compare(StoredExercise lhs, StoredExercise rhs) {
      return lhs.getTitle().toLowerCase().compareTo(rhs.getTitle().toLowerCase());
    }
  };

  /**
   * Holds the request started by the last updateFromServer call, so that a new call can cancel one
   * still running.
   */
  private ExercisesRequest syncTask = null;

  private LevelRepository fociMapper;

  public ExerciseRepository() {
    super(StoredExerciseDao.getInstance());
    this.fociMapper = new LevelRepository();
  }

  /**
   * Builds the text that matchesQuery scans, separated by spaces: translated labels for each id in
   * the comma-separated focus string, the group label, each affected-muscle label, then the title,
   * with umlauts replaced and lowercased. Empty ids from doubled or trailing commas are skipped.
   */
  private String buildSearchText(StoredExercise exercise) {
    String text = "";

    String trainingFoci = exercise.getTrainingFoci();

    if (trainingFoci != null) {
      String[] fociIds = exercise.getTrainingFoci().split(",");

      for (String fociId : fociIds) {
        if (!fociId.isEmpty()) {
          text += TranslationUtil.getString(fociMapper.findFocusByKey(fociId).getLabelRes())
              + " ";
        }
      }
    }

    if (exercise.getTrainingGroup() != null) {
      text += TranslationUtil.getString(exercise.getTrainingGroup().getLabelRes()) + " ";
    }

    List<AffectedMuscle> affectedMuscles = exercise.getAffectedMuscles();

    if (affectedMuscles != null) {
      for (AffectedMuscle muscle : affectedMuscles) {
        text += TranslationUtil.getString(muscle.getLabelRes()) + " ";
      }
    }

    text += exercise.getTitle();

    text = FormatUtil.replaceUmlauts(text);
    return text.toLowerCase();
  }

  public StoredExercise getExerciseById(int exerciseId) {
    // The cast holds because the constructor passes the StoredExerciseDao instance to the base
    // class.
    StoredExerciseDao dao = (StoredExerciseDao) this.dao;
    return dao.findByExerciseId(exerciseId);
  }

  /**
   * Each stored gallery image becomes an Image that is not stored on the device, is sized large
   * and is named after the last path segment of its link: "x/y/photo.jpg" gives "photo.jpg".
   * Because split drops trailing empty strings, a link ending in a slash yields the segment before
   * it.
   */
  public ArrayList<Image> convertGalleryImages(StoredExercise e) {
    Collection<StoredImage> galleryImages = e.getGalleryImages();
    ArrayList<Image> images = new ArrayList<Image>();
    for (StoredImage storedImage : galleryImages) {
      Image image = new Image();
      image.setIsStoredOnDevice(false);
      image.setImageLink(storedImage.getImageLink());
      image.setApiId(storedImage.getApiId());
      image.setPreferredWidth(Dimens.sizeLarge);
      image.setCreationDate(storedImage.getCreationDate());
      String[] split = storedImage.getImageLink().split("/");
      image.setImageName(split[split.length - 1]);
      images.add(image);
    }
    return images;
  }

  public Exercise toExercise(StoredExercise storedExercise) {

    Exercise exercise = new Exercise();

    exercise.setIsBodyWeightExercise(storedExercise.isBodyWeightExercise());
    exercise.setTrainingGroup(storedExercise.getTrainingGroup());
    exercise.setAffectedMuscles(storedExercise.getAffectedMuscles());
    exercise.setApiId(storedExercise.getApiId());
    exercise.setDescription(storedExercise.getDescription());
    copyImages(exercise, storedExercise);
    exercise.setExerciseId(storedExercise.getExerciseId());
    exercise.setRespiration(storedExercise.getRespiration());
    exercise.setTitle(storedExercise.getTitle());
    exercise.setTrainingFoci(storedExercise.getTrainingFoci());
    exercise.setVideoLink(storedExercise.getVideoLink());
    exercise.setExerciseTypeIds(storedExercise.getExerciseTypeIds());

    return exercise;
  }

  public List<StoredExercise> findRelated(StoredExercise se) {
    StoredExerciseDao dao = (StoredExerciseDao) this.dao;
    return dao.findAlternatives(se);
  }

  public void updateFromServer() {
    long curTime = DateUtil.currentMillis() / 1000L;
    // When this build flag is set, the method only logs and returns, without touching leaseStart
    // or any running request.
    if (BuildConfig.DEV_EXERCISE_UPDATE_LEASE) {
      TrackingLogger.logMessage(Log.INFO, TAG,
          "exercise updates disabled by BuildValues.DEV_EXERCISE_UPDATE_LEASE");
      return;
    }
    leaseStart = curTime;
    if (syncTask != null) {
      syncTask.cancel(true);
    }
    // A Handler built with no arguments is bound to the calling thread's Looper, so the result is
    // handled on that thread. Message code 1 carries the response, which is parsed as JSON and
    // handed to sendRequest.
    Handler handler = new Handler() {
      @Override public void handleMessage(Message msg) {
        if (msg.what == 1) {
          sendRequest(JsonUtils.parseJson(msg.obj));
        }
      }
    };
    CurrentDateParams currentDateParams = new CurrentDateParams();
    syncTask = new ExercisesRequest(handler, currentDateParams);
    syncTask.execute();
  }

  private void sendRequest(JsonElement update) {
    JsonParseTask task = new JsonParseTask(new Handler() {
      @Override public void handleMessage(Message msg) {
      }
    }, update);
    task.execute();
  }

  public ArrayList<StoredExercise> getAllExercises() {
    return dao.findAll();
  }

  /**
   * The preview image gets preferred width 90 and the detail image gets Dimens.sizeMedium. A
   * missing preview or detail image leaves that field of the Exercise unset.
   */
  private void copyImages(Exercise exercise, StoredExercise storedExercise) {

    StoredImage previewImage = storedExercise.getPreviewImage();

    if (previewImage != null) {
      Image image = new Image();
      image.setIsStoredOnDevice(false);
      image.setImageLink(previewImage.getImageLink());
      image.setApiId(previewImage.getApiId());
      image.setPreferredWidth(90);
      image.setCreationDate(previewImage.getCreationDate());
      String[] split = previewImage.getImageLink().split("/");
      image.setImageName(split[split.length - 1]);
      exercise.setPreviewImage(image);
    }

    StoredImage detailImage = storedExercise.getDetailImage();

    if (detailImage != null) {
      Image image = new Image();
      image.setIsStoredOnDevice(false);
      image.setImageLink(detailImage.getImageLink());
      image.setCreationDate(detailImage.getCreationDate());
      image.setPreferredWidth(Dimens.sizeMedium);
      image.setApiId(detailImage.getApiId());
      String[] split = detailImage.getImageLink().split("/");
      image.setImageName(split[split.length - 1]);
      exercise.setDetailImage(image);
    }

    // Gallery images fill the five numbered slots in list order. With seven images, the sixth and
    // seventh match no case and are not copied.
    ArrayList<Image> galleryImages = convertGalleryImages(storedExercise);
    for (int i = 0; i < galleryImages.size(); i++) {
      switch (i) {

        case 0:
          exercise.setGalleryImage1(galleryImages.get(i));
          break;
        case 1:
          exercise.setGalleryImage2(galleryImages.get(i));
          break;
        case 2:
          exercise.setGalleryImage3(galleryImages.get(i));
          break;
        case 3:
          exercise.setGalleryImage4(galleryImages.get(i));
          break;
        case 4:
          exercise.setGalleryImage5(galleryImages.get(i));
          break;
      }
    }
  }

  public ArrayList<StoredExercise> search(String query) {
    ArrayList<StoredExercise> filteredExercises = new ArrayList<StoredExercise>();
    for (StoredExercise exercise : dao.findAll()) {
      String searchText = buildSearchText(exercise);
      if (matchesQuery(searchText, query)) {
        filteredExercises.add(exercise);
      }
    }
    Collections.sort(filteredExercises, titleComparator);
    return filteredExercises;
  }

  /**
   * Returns true only if every space-separated token, lowercased and umlaut-normalised, occurs in
   * the search text: "bench press" needs both "bench" and "press". An empty query splits into one
   * empty token, which every text contains, so it matches all exercises.
   */
  private boolean matchesQuery(String searchText, String query) {
    String[] querytokens = query.split(" ");
    for (String queryToken : querytokens) {
      if (!searchText.contains(FormatUtil.replaceUmlauts(queryToken.toLowerCase()))) {
        return false;
      }
    }
    return true;
  }

  /**
   * A null body focus skips the focus filter. The list is sorted by title in place before it is
   * returned.
   */
  public ArrayList<StoredExercise> filterExercises(TrainingGroup trainingGroup, BodyFocus bodyFocus) {
    StoredExerciseDao dao = (StoredExerciseDao) this.dao;
    ArrayList<StoredExercise> exercisesWithGroup = dao.findByTrainingGroup(trainingGroup);

    if (bodyFocus != null) {
      ArrayList<StoredExercise> filteredExercises = new ArrayList<StoredExercise>();
      for (StoredExercise exercise : exercisesWithGroup) {
        if (hasTrainingFocus(exercise, bodyFocus)) {
          filteredExercises.add(exercise);
        }
      }
      exercisesWithGroup = filteredExercises;
    }

    Collections.sort(exercisesWithGroup, titleComparator);

    return exercisesWithGroup;
  }

  /**
   * Compares each comma-separated focus id with the focus's title. For "chest,,legs", "chest" and
   * "legs" are checked and the empty token is skipped.
   */
  private boolean hasTrainingFocus(StoredExercise exercise, BodyFocus bodyFocus) {

    String trainingFoci = exercise.getTrainingFoci();
    if (trainingFoci == null) {
      return false;
    }

    String[] fociIds = trainingFoci.split(",");

    for (String fociId : fociIds) {
      if (!fociId.isEmpty() && fociId.equals(bodyFocus.getTitle())) {
        return true;
      }
    }

    return false;
  }

  /**
   * For every incoming exercise already stored under its exerciseId, the stored row is deleted.
   * Incoming exercises that are visible and not flagged removed are saved, so a removed or hidden
   * exercise is not saved back.
   */
  public void applySync(JsonElement update) {
    BaseExerciseParser<StoredExercise> parser = new StoredExerciseParser();

    String exerciseLastUpdate = null;
    Date lastUpdate;
    // A missing or unparseable stored timestamp falls back to the epoch, so any parseable update
    // date in the batch counts as newer.
    try {
      lastUpdate =
          DateUtil.parseIsoDate(SettingsPrefs.getString("Base Exercise Last Update"));
    } catch (ParseException e) {
      lastUpdate = null;
    }

    if (lastUpdate == null) {
      lastUpdate = new Date(0);
    }

    ArrayList<StoredExercise> exercises = parser.parseExercises(update);

    ArrayList<StoredExercise> exercisesToDelete = new ArrayList<StoredExercise>();
    ArrayList<StoredExercise> exercisesToSave = new ArrayList<StoredExercise>();

    for (StoredExercise exercise : exercises) {

      StoredExercise dbExercise = getExerciseById(exercise.getExerciseId());
      if (dbExercise != null) {
        exercisesToDelete.add(dbExercise);
      }

      if (!exercise.hasStatusRemoved() && exercise.isVisibility()) {
        exercisesToSave.add(exercise);
      }

      // Tracks the newest date seen. With stored time T and entries dated T-1 and T+1, only T+1
      // replaces lastUpdate, and its string is kept. Entries whose dates fail to parse are still
      // saved or deleted.
      String dateStr = exercise.getUpdateDate();
      Date date;
      try {
        date = DateUtil.parseIsoDate(dateStr);
        if (date.compareTo(lastUpdate) > 0) {
          lastUpdate = date;
          exerciseLastUpdate = dateStr;
        }
      } catch (ParseException e) {
        // an unparseable date leaves the last update unchanged
      }
    }

    // The preference is written only when some entry was newer, and it stores the server's own
    // date string.
    if (exerciseLastUpdate != null) {
      SettingsPrefs.setString("Base Exercise Last Update", exerciseLastUpdate);
    }

    saveAll(exercisesToSave);
    deleteAll(exercisesToDelete);

  }
}
