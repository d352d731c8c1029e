/*
 * Models one exercise as a database row and as a Parcelable: its ordered sets, its start and edit
 * dates, its flags and seven optional images. An exercise that holds a reference to an original is
 * a copy, and its image getters read from that original, reloading it by id through
 * ExerciseManager when needed. The exercise type comes from ExerciseManager.assignExerciseType, or
 * else is derived from checkOptions. That type selects the analysis calculation type and feeds the
 * identity footprints. The parcel reader must consume fields in exactly the order the parcel
 * writer emits them, after the superclass part.
 */
package com.gardaria.android.core.model;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardaria.android.R;
import com.gardaria.android.context.ParcelableCache;
import com.gardaria.android.ui.dimens.Dimens;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.filter.TrackingType;
import com.gardaria.android.core.model.filter.TrainingGroup;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stored in the "exercise" table; the no-argument constructor is what ORMLite uses to build rows
 * it reads back.
 */
@DatabaseTable(tableName = "exercise")
public class Exercise extends BaseExercise<Image> {

  public static final int STATUS_DEFAULT = 0;
  public static final int STATUS_STARTED = 1;
  public static final int STATUS_COMPLETED = 2;
  /**
   * Exercise type codes; 0 is used as "not classified" by getExerciseType and
   * convertToExerciseType, so no constant names it.
   */
  public static final int EXERCISE_TYPE_1 = 1;
  public static final int EXERCISE_TYPE_2 = 2;
  public static final int EXERCISE_TYPE_3 = 3;
  public static final int EXERCISE_TYPE_4 = 4;
  public static final int EXERCISE_TYPE_5 = 5;
  public static final int EXERCISE_TYPE_6 = 6;
  public static final int EXERCISE_TYPE_7 = 7;


  /**
   * Codes returned by getAnalysisCalculationType; 136 is shared by exercise types 1, 3 and 6, and
   * NONE (-1) covers every other type, including 0.
   */
  public static final int ANALYSIS_CALCULATION_TYPE_2 = 2;
  public static final int ANALYSIS_CALCULATION_TYPE_4 = 4;
  public static final int ANALYSIS_CALCULATION_TYPE_7 = 7;
  public static final int ANALYSIS_CALCULATION_TYPE_5 = 5;
  public static final int ANALYSIS_CALCULATION_TYPE_136 = 136;
  public static final int ANALYSIS_CALCULATION_TYPE_NONE = -1;


  /**
   * Order of this exercise inside its container, used when sorting; -1 until a position is
   * assigned.
   */
  @DatabaseField
  private Integer pos = -1;
  /**
   * Loaded together with the exercise and ordered by each set's pos column; may still be null, so
   * readers go through getSets, which never returns null.
   */
  @ForeignCollectionField(eager = true, maxEagerLevel = 2, orderColumnName = "pos")
  private Collection<ExerciseSet> sets;
  @DatabaseField
  private Long lastEditDate = 0l;
  /**
   * A null or non-positive start date means the exercise has not been started; isEdited and
   * getCompletedPercentage both test it.
   */
  @DatabaseField
  private Long startDate = 0l;
  /**
   * Non-null marks this row as a copy. It is not auto-refreshed, so the referenced object may
   * carry little more than its id, which is why the image getters reload it.
   */
  @DatabaseField(foreign = true)
  private Exercise originalExercise;
  @DatabaseField(columnName = "useAdditionalWeight")
  private boolean useAdditionalWeight;
  /**
   * Auto-refreshed up to four levels deep so that getTrainingDay and getTrainingTitle can walk to
   * the training container without extra queries.
   */
  @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 4)
  private ExerciseContainer exerciseContainer;

  /**
   * Gallery images are created along with the exercise and refreshed when it loads. They are read
   * directly only when this exercise is an original.
   */
  @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
  private Image galleryImage1 = null;
  @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
  private Image galleryImage2 = null;
  @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
  private Image galleryImage3 = null;
  @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
  private Image galleryImage4 = null;
  @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
  private Image galleryImage5 = null;



  /**
   * Fallback input for classification: when exerciseType is 0, convertToExerciseType maps this
   * value to a type each time it is asked.
   */
  @DatabaseField
  private Integer checkOptions = 0;
  /**
   * Determines the kind off exercise. If it's 0, then the exercise is not classified and will be classified at
   * runtime.
   */
  @DatabaseField
  protected int exerciseType = 0;
  /**
   * Determines the kind off tracking.
   */
  @DatabaseField(columnName = "exerciseDisplayType")
  private TrackingType displayType = TrackingType.UNDEFINED;
  /**
   * True, if the exercise is created by the user, else false
   */
  @DatabaseField(columnName = "addedByUser")
  private boolean addedByUser = false;

  /**
   * True, if the exercise is temporary, else false
   */
  @DatabaseField(columnName = "isTemporary")
  private boolean isTemporary = false;

  /**
   * Detail and preview images use the same create and refresh settings as the gallery images.
   */
  @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
  protected Image detailImage = null;

  @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
  protected Image previewImage = null;

  /**
   * Constructor for ORM lite
   */
  public Exercise() {
    super(5);
  }

  /**
   * Applies the preferred widths first, then collects the images that are not null in a fixed
   * order: detail, preview, then gallery 1 to 5. It reads the fields directly, so a copy returns
   * its own images, not its original's.
   */
  public ArrayList<Image> getAllImageEntities() {
    setPreferredImageWidths();
    ArrayList<Image> imageList = new ArrayList<Image>();
    if (detailImage != null) {
      imageList.add(detailImage);
    }
    if (previewImage != null) {
      imageList.add(previewImage);
    }

    if (galleryImage1 != null) {
      imageList.add(galleryImage1);
    }
    if (galleryImage2 != null) {
      imageList.add(galleryImage2);
    }
    if (galleryImage3 != null) {
      imageList.add(galleryImage3);
    }
    if (galleryImage4 != null) {
      imageList.add(galleryImage4);
    }
    if (galleryImage5 != null) {
      imageList.add(galleryImage5);
    }
    return imageList;
  }

  /**
   *
   * Returns an int indicating what kind of calculation should be used to calculated the analysisdata for this Exercise
   *
   * @return Returns one of the following constants:
   *         {@link Exercise#ANALYSIS_CALCULATION_TYPE_2},{@link Exercise#ANALYSIS_CALCULATION_TYPE_4},
   *         {@link Exercise#ANALYSIS_CALCULATION_TYPE_7},{@link Exercise#ANALYSIS_CALCULATION_TYPE_5},
   *         {@link Exercise#ANALYSIS_CALCULATION_TYPE_136},{@link Exercise#ANALYSIS_CALCULATION_TYPE_NONE}
   */
  public int getAnalysisCalculationType() {
    // getExerciseType may trigger manager work and the checkOptions fallback, so the type is
    // resolved once here before it is mapped.
    switch (getExerciseType()) {
      case EXERCISE_TYPE_1: {
        return ANALYSIS_CALCULATION_TYPE_136;
      }
      case EXERCISE_TYPE_2: {
        return ANALYSIS_CALCULATION_TYPE_2;
      }
      case EXERCISE_TYPE_3: {
        return ANALYSIS_CALCULATION_TYPE_136;
      }
      case EXERCISE_TYPE_4: {
        return ANALYSIS_CALCULATION_TYPE_4;
      }
      case EXERCISE_TYPE_5: {
        return ANALYSIS_CALCULATION_TYPE_5;
      }
      case EXERCISE_TYPE_6: {
        return ANALYSIS_CALCULATION_TYPE_136;
      }
      case EXERCISE_TYPE_7: {
        return ANALYSIS_CALCULATION_TYPE_7;
      }
      // Unclassified (0) and unknown types land here; for example, checkOptions 2 gives type 0 and
      // therefore NONE.
      default:
        return ANALYSIS_CALCULATION_TYPE_NONE;
    }
  }

  public Integer getCheckOptions() {
    return checkOptions;
  }

  /**
   * Averages the completion of all sets, but only once the exercise has a positive start date. For
   * example, sets at 1.0 and 0.5 give 0.75.
   */
  public float getCompletedPercentage() {
    if (startDate != null && startDate > 0) {
      float percentage = 0;
      float counter = 0;
      for (ExerciseSet set : getSets()) {
        percentage += set.getCompletedPercentage();
        counter++;
      }
      // With no sets the counter stays 0, and the sum (also 0) is returned instead of dividing by
      // zero.
      return counter != 0 ? percentage / counter : percentage;
    }
    return 0;
  }

  @Override
  public Image getDetailImage() {
    // A copy returns the original's image. If the original has none yet, the original is loaded by
    // id and replaces it, so the result is null only when the stored original has no image. The
    // same pattern is used by the preview and gallery getters.
    if (originalExercise == null) {
      return detailImage;
    }
    if (originalExercise.getDetailImage() == null) {
      reloadOriginalExercise();
    }
    return originalExercise.getDetailImage();
  }

  /**
   * Loads the original by id and keeps it in place of the one held, unless none is stored.
   */
  private void reloadOriginalExercise() {
    ExerciseManager em = new ExerciseManager();
    Exercise loadedOriginal = em.getById(originalExercise.getId());
    if (loadedOriginal != null) {
      originalExercise = loadedOriginal;
    }
  }

  public TrackingType getDisplayType() {
    return displayType;
  }

  public Exercise getEagerOriginalExercise() {
    return originalExercise;
  }

  public ExerciseContainer getExerciseContainer() {
    return exerciseContainer;
  }

  /**
   * First passes this instance to ExerciseManager.assignExerciseType, which may set exerciseType.
   * If the type is still 0, it derives one from checkOptions. That derived value is returned but
   * never stored, so it is recomputed on every call.
   */
  public int getExerciseType() {
    new ExerciseManager().assignExerciseType(this);
    if (exerciseType == 0) {
      return convertToExerciseType(getCheckOptions());
    }
    return exerciseType;

  }

  public Image getGalleryImage1() {
    if (originalExercise == null) {
      return galleryImage1;
    }
    if (originalExercise.getGalleryImage1() == null) {
      reloadOriginalExercise();
    }
    return originalExercise.getGalleryImage1();
  }

  public Image getGalleryImage2() {
    if (originalExercise == null) {
      return galleryImage2;
    }
    if (originalExercise.getGalleryImage2() == null) {
      reloadOriginalExercise();
    }
    return originalExercise.getGalleryImage2();
  }

  public Image getGalleryImage3() {
    if (originalExercise == null) {
      return galleryImage3;
    }
    if (originalExercise.getGalleryImage3() == null) {
      reloadOriginalExercise();
    }
    return originalExercise.getGalleryImage3();
  }

  public Image getGalleryImage4() {
    if (originalExercise == null) {
      return galleryImage4;
    }
    if (originalExercise.getGalleryImage4() == null) {
      reloadOriginalExercise();
    }
    return originalExercise.getGalleryImage4();
  }

  public Image getGalleryImage5() {
    if (originalExercise == null) {
      return galleryImage5;
    }
    if (originalExercise.getGalleryImage5() == null) {
      reloadOriginalExercise();
    }
    return originalExercise.getGalleryImage5();
  }

  /**
   * Returns a string which is unique for the content of the exercise including all sets.
   */
  public String getIdentityFootprint() {
    // Builds the type part first, then prefixes the exercise part and appends the footprints of
    // sets that have an original. User-created exercises are keyed by display type, and all others
    // by exercise type.
    String footprint = "";
    if (addedByUser) {
      footprint += "|disT:" + getDisplayType() + "|";
    } else {
      footprint += "|t:" + getExerciseType() + "|";
    }

    // use the exerciseId as footprint if it is set, else the title of the exercise
    if (exerciseId == null || exerciseId < 1) {
      footprint = "|e:" + title + footprint + getOriginalSetFootprint();
    } else {
      // Example: not user-added, type 2, exerciseId 15 gives "|e:15|t:2|" followed by the set
      // footprints; an id that is null or below 1 puts the title in place of 15.
      footprint = "|e:" + exerciseId + footprint + getOriginalSetFootprint();
    }

    return footprint;
  }

  /**
   * Returns a string which is unique for the content of the exercise including its sets, identified by title.
   */
  public String getIdentityFootprintWithTitle() {
    // Same as getIdentityFootprint except that the title is used even when an exerciseId is set.
    String footprint = "";
    if (addedByUser) {
      footprint += "|disT:" + getDisplayType() + "|";
    } else {
      footprint += "|t:" + getExerciseType() + "|";
    }
    // Example: title "Squat", user-added with display type X gives "|e:Squat|disT:X|" plus the set
    // footprints.
    footprint = "|e:" + title + footprint + getOriginalSetFootprint();
    return footprint;
  }

  /**
   * Returns a string which is unique for the content of the exercise excluding it's sets.
   */
  public String getIdentityFootprintWithTitleWithoutSets() {
    // Title-keyed footprint without any set information, so two exercises with different sets but
    // the same title and type match.
    String footprint = "";
    if (addedByUser) {
      footprint += "|disT:" + getDisplayType() + "|";
    } else {
      footprint += "|t:" + getExerciseType() + "|";
    }
    footprint = "|e:" + title + footprint;
    return footprint;
  }

  /**
   * Returns a string which is unique for the content of the exercise excluding it's sets.
   */
  public String getIdentityFootprintWithoutSets() {
    // Id-keyed footprint without sets; ExerciseContainer.getHash uses it for its first exercise.
    String footprint = "";
    if (addedByUser) {
      footprint += "|disT:" + getDisplayType() + "|";
    } else {
      footprint += "|t:" + getExerciseType() + "|";
    }

    // use the exerciseId as footprint if it is set, else the title of the exercise
    if (exerciseId == null || exerciseId < 1) {
      footprint = "|e:" + title + footprint;
    } else {
      footprint = "|e:" + exerciseId + footprint;
    }
    return footprint;
  }

  public Long getLastEditDate() {
    return lastEditDate;
  }

  /**
   * Concatenates, in set order, the identity footprints of only those sets that reference an
   * original set. Sets without one add nothing, so an exercise with no copied sets yields "".
   */
  public String getOriginalSetFootprint() {
    ArrayList<ExerciseSet> sets = getSets();
    String footprint = "";
    for (int i = 0; i < sets.size(); i++) {
      ExerciseSet originalSet = sets.get(i).getEagerOriginalSet();
      // set has original set
      if (originalSet != null) {
        footprint = footprint + sets.get(i).getIdentityFootprint();
      }
    }
    return footprint;
  }

  /**
   * Plain sum of each set's index, with no averaging over the set count.
   */
  @Deprecated
  public float getPerformanceIndex() {
    float performanceIndex = 0;
    for (ExerciseSet set : getSets()) {
      performanceIndex += set.getPerformanceIndex();
    }
    return performanceIndex;
  }

  @Override
  public Image getPreviewImage() {
    if (originalExercise == null) {
      return previewImage;
    }
    if (originalExercise.getPreviewImage() == null) {
      reloadOriginalExercise();
    }
    return originalExercise.getPreviewImage();
  }

  public Integer getPosition() {
    return pos;
  }

  /**
   * Example: three sets give "3 " followed by the translated plural label; no sets give an empty
   * string.
   */
  public String getSetDetails() {
    StringBuilder setDetails = new StringBuilder();
    if (getSets().size() > 0) {
      // setSetCount
      setDetails.append(getSets().size());
      setDetails.append(" ");
      // Exactly one set picks the singular string resource; any other positive count picks the
      // plural.
      int sets =
          getSets().size() == 1 ? R.string.exercise_set : R.string.exercise_sets;
      setDetails.append(TranslationUtil.getString(sets));
    }
    return setDetails.toString();
  }

  /**
   * Returns a fresh list on each call, empty when the collection is not loaded. Adding to or
   * removing from the result does not change the stored sets.
   */
  public ArrayList<ExerciseSet> getSets() {
    if (sets == null) {
      return new ArrayList<ExerciseSet>();
    }
    return new ArrayList<ExerciseSet>(sets);
  }

  public Long getStartDate() {
    return startDate;
  }

  /**
   * Requires the exercise container and its training container to be present; getWeek depends on
   * this chain too.
   */
  public TrainingDay getTrainingDay() {
    return getExerciseContainer().getTrainingContainer().getTrainingDay();
  }

  @Override
  public TrainingGroup getTrainingGroup() {
    return trainingGroup;
  }

  public String getTrainingTitle() {
    return exerciseContainer.getTrainingContainer().getTitle();
  }

  public boolean getUseAdditionalWeight() {
    return useAdditionalWeight;
  }

  /**
   * Gets the current week of the exercise
   */
  public int getWeek() {
    return getTrainingDay().getWeek();
  }

  public boolean isAddedByUser() {
    return addedByUser;
  }

  /**
   * @return A flag indicating if the performed exercise was made for a body weighted exercises.
   */
  @Override
  public boolean isBodyWeightExercise() {
    return isBodyWeightExercise;
  }

  /**
   * True only when the exercise has been started and at least one set reports completion above
   * zero.
   */
  public boolean isDocumented() {
    return getCompletedPercentage() > 0;
  }

  /**
   * Uses the same start-date test as getCompletedPercentage, so a started exercise with no
   * progress is still edited.
   */
  public boolean isEdited() {
    return startDate != null && startDate > 0;
  }

  /**
   * True when no original is referenced, meaning this row is itself an original rather than a
   * copy.
   */
  public boolean isOriginalExercise() {
    return originalExercise == null;
  }

  public boolean isTemporary() {
    return isTemporary;
  }

  @Override
  public void readFromParcel(Parcel source) {
    super.readFromParcel(source);
    setPosition(source.readInt());
    setExerciseContainer(ParcelableCache.readParcelable(ExerciseContainer.class,
        source));

    // ParcelableCache.read returns a collection of sets; it is cast to an ArrayList before being
    // stored.
    ArrayList<ExerciseSet> list = (ArrayList<ExerciseSet>) ParcelableCache.read(ExerciseSet.class, source);
    setSets(list);

    setLastEditDate(source.readLong());
    setStartDate(source.readLong());
    setOriginalExercise(ParcelableCache.readParcelable(Exercise.class, source));
    // Booleans travel as ints, with 1 meaning true and any other value false.
    setUseAdditionalWeight(source.readInt() == 1);
    setIsAddedByUser(source.readInt() == 1);
    setTemporary(source.readInt() == 1);
    setGalleryImage1(ParcelableCache.readParcelable(Image.class, source));
    setGalleryImage2(ParcelableCache.readParcelable(Image.class, source));
    setGalleryImage3(ParcelableCache.readParcelable(Image.class, source));
    setGalleryImage4(ParcelableCache.readParcelable(Image.class, source));
    setGalleryImage5(ParcelableCache.readParcelable(Image.class, source));
    setCheckOptions(source.readInt());
    // The tracking type is sent as a Serializable, matching writeSerializable in the writer.
    setDisplayType((TrackingType) source.readSerializable());
    setExerciseType(source.readInt());
    setDetailImage(ParcelableCache.readParcelable(Image.class, source));
    setPreviewImage(ParcelableCache.readParcelable(Image.class, source));
  }

  public void setCheckOptions(Integer pCheckOptions) {
    checkOptions = pCheckOptions;
  }

  @Override
  public void setDetailImage(Image pImage) {
    detailImage = pImage;
  }

  public void setDisplayType(TrackingType displayType) {
    this.displayType = displayType;
  }

  public void setExerciseContainer(ExerciseContainer pExercisePlan) {
    exerciseContainer = pExercisePlan;
  }

  public void setExerciseType(int pExerciseType) {
    exerciseType = pExerciseType;
  }

  public void setGalleryImage1(Image pImage) {
    galleryImage1 = pImage;
  }

  public void setGalleryImage2(Image pImage) {
    galleryImage2 = pImage;
  }

  public void setGalleryImage3(Image pImage) {
    galleryImage3 = pImage;
  }

  public void setGalleryImage4(Image pImage) {
    galleryImage4 = pImage;
  }

  public void setGalleryImage5(Image pImage) {
    galleryImage5 = pImage;
  }

  public void setIsAddedByUser(boolean isAddedByUser) {
    addedByUser = isAddedByUser;
  }

  /**
   * @param isBodyWeightExercise A flag indicating if the performed exercise was made for a body weighted exercises.
   */
  @Override
  public void setIsBodyWeightExercise(boolean isBodyWeightExercise) {
    this.isBodyWeightExercise = isBodyWeightExercise;
  }

  public void setLastEditDate(Long lastEditDate) {
    this.lastEditDate = lastEditDate;
  }

  public void setOriginalExercise(Exercise originalExercise) {
    this.originalExercise = originalExercise;
  }

  public void setPosition(Integer pPosition) {
    pos = pPosition;
  }

  /**
   * Detail and gallery widths come from Dimens, while the preview uses a fixed 90. Only images
   * that are not null are touched.
   */
  public void setPreferredImageWidths() {
    if (detailImage != null) {
      detailImage.setPreferredWidth(Dimens.sizeMedium);
    }
    if (previewImage != null) {
      previewImage.setPreferredWidth(90);
    }
    int largeImageSize = Dimens.sizeLarge;
    if (galleryImage1 != null) {
      galleryImage1.setPreferredWidth(largeImageSize);
    }
    if (galleryImage2 != null) {
      galleryImage2.setPreferredWidth(largeImageSize);
    }
    if (galleryImage3 != null) {
      galleryImage3.setPreferredWidth(largeImageSize);
    }
    if (galleryImage4 != null) {
      galleryImage4.setPreferredWidth(largeImageSize);
    }
    if (galleryImage5 != null) {
      galleryImage5.setPreferredWidth(largeImageSize);
    }
  }

  @Override
  public void setPreviewImage(Image pImage) {
    previewImage = pImage;
  }

  /**
   * Stores the given collection as is; getSets copies it on each read.
   */
  public void setSets(Collection<ExerciseSet> pSets) {
    sets = pSets;
  }

  public void setStartDate(Long pStartDate) {
    startDate = pStartDate;
  }

  public void setTemporary(boolean newValue) {
    isTemporary = newValue;
  }

  @Override
  public void setTrainingGroup(TrainingGroup trainingGroup) {
    this.trainingGroup = trainingGroup;
  }

  public void setUseAdditionalWeight(boolean pUseAdditionalWeight) {
    useAdditionalWeight = pUseAdditionalWeight;
  }

  @Override
  protected void writeChildAttributesToParcel(Parcel pDest, int flags) {
    super.writeChildAttributesToParcel(pDest, flags);
    // pos, lastEditDate, startDate and checkOptions are unboxed here, so the order and types must
    // match the readInt and readLong calls in readFromParcel.
    pDest.writeInt(pos);
    ParcelableCache.writeParcelable(exerciseContainer, flags, pDest);
    ParcelableCache.write(sets, flags, pDest);
    pDest.writeLong(lastEditDate);
    pDest.writeLong(startDate);
    ParcelableCache.writeParcelable(originalExercise, flags, pDest);
    pDest.writeInt(useAdditionalWeight ? 1 : 0);
    pDest.writeInt(addedByUser ? 1 : 0);
    pDest.writeInt(isTemporary ? 1 : 0);
    ParcelableCache.writeParcelable(galleryImage1, flags, pDest);
    ParcelableCache.writeParcelable(galleryImage2, flags, pDest);
    ParcelableCache.writeParcelable(galleryImage3, flags, pDest);
    ParcelableCache.writeParcelable(galleryImage4, flags, pDest);
    ParcelableCache.writeParcelable(galleryImage5, flags, pDest);
    pDest.writeInt(checkOptions);
    pDest.writeSerializable(displayType);
    pDest.writeInt(exerciseType);
    ParcelableCache.writeParcelable(detailImage, flags, pDest);
    ParcelableCache.writeParcelable(previewImage, flags, pDest);
  }

  /**
   * If enough set properties are set a fitting exerciseType is returned
   */
  private int convertToExerciseType(int checkOptions) {
    // Only the checkOptions values listed map to a type. A value of 2 stays unclassified (0). For
    // 6, no sets gives 0; otherwise the first set's original set is inspected, with -1 meaning an
    // unset repetitions, duration or weight. If neither pattern
    // matches, case 6 falls through to default and returns 0.
    switch (checkOptions) {
      case 1:
        return EXERCISE_TYPE_5;
      case 2:
        return 0;
      case 3:
        return EXERCISE_TYPE_2;
      case 4:
        return EXERCISE_TYPE_4;
      case 5:
        return EXERCISE_TYPE_7;
      case 7:
        return EXERCISE_TYPE_3;
      case 6:
        if (getSets().isEmpty()) {
          return 0;
        }
        ExerciseSet set = getSets().get(0).getEagerOriginalSet();
        if (set != null) {
          // Example on the first set's original: repetitions 10, duration -1, weight -1 gives type
          // 1; repetitions 10, duration 30, weight -1 gives type 6.
          if (set.getRepetitions().intValue() != -1 && set.getDuration().intValue() == -1
              && set.getWeight().floatValue() == -1) {
            return EXERCISE_TYPE_1;
          } else if (set.getRepetitions().intValue() != -1 && set.getDuration().intValue() != -1
              && set.getWeight().floatValue() == -1) {
            return EXERCISE_TYPE_6;
          }
        }
      default:
        return 0;
    }
  }

}
