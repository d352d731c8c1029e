/*
 * Models a group of exercises inside a training container as a database row and as a Parcelable,
 * with a position, descriptive text, a rest period and an optional original container. Exercises
 * are held unordered and returned sorted by position through ExerciseManager. getHash builds a
 * content string from the container's own fields plus the set-free footprint of its first
 * exercise. The parcel reader mirrors the writer's field order.
 */
package com.gardaria.android.core.model;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardaria.android.context.ParcelableCache;
import com.gardaria.android.core.model.dao.ExerciseManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stored in the "exercise_container" table; the no-argument constructor serves ORMLite when it
 * reads rows.
 */
@DatabaseTable(tableName = "exercise_container")
public class ExerciseContainer extends DatabaseIdentificationParcable {
  /**
   * Position among sibling containers, folded into getHash; -1 until set.
   */
  @DatabaseField
  private Integer pos = -1;
  @DatabaseField
  @Deprecated
  private String type = "";
  @DatabaseField
  private String description = "";
  @DatabaseField
  private String advice = "";
  /**
   * Defaults to -1 until a rest period is given.
   */
  @DatabaseField
  private int rest_period = -1;
  /**
   * Loaded eagerly up to three levels deep but not ordered; getExercises sorts a copy by position.
   */
  @ForeignCollectionField(eager = true, maxEagerLevel = 3)
  private Collection<Exercise> exercises;
  @DatabaseField
  private String method;
  @DatabaseField(foreign = true, foreignAutoRefresh = true)
  private TrainingContainer trainingContainer;
  /**
   * Not auto-refreshed, so the referenced original may hold little beyond its id.
   */
  @DatabaseField(foreign = true)
  private ExerciseContainer originalExerciseContainer;
  @DatabaseField(columnName = "isTemporary")
  private boolean isTemporary = false;

  public ExerciseContainer() {
    super(4);
  }

  public String getAdvice() {
    return advice;
  }

  /**
   * Flattens sets in exercise position order, and within each exercise in that exercise's own set
   * order.
   */
  public ArrayList<ExerciseSet> getAllSets() {
    ArrayList<ExerciseSet> list = new ArrayList<ExerciseSet>();
    for (Exercise e : getExercises()) {
      list.addAll(e.getSets());
    }
    return list;
  }

  public String getDescription() {
    return description;
  }

  public ExerciseContainer getEagerOriginalExerciseContainer() {
    return originalExerciseContainer;
  }

  /**
   * Sorts a new list and leaves the stored collection untouched, so every call copies and sorts
   * again.
   */
  public ArrayList<Exercise> getExercises() {
    if (exercises != null) {
      ExerciseManager exerciseManager = new ExerciseManager();
      ArrayList<Exercise> extracted = new ArrayList<Exercise>(exercises);
      exerciseManager.sortByPosition(extracted);
      return extracted;
    }
    // Null, not an empty list, signals that no exercise collection is present.
    return null;
  }

  /**
   * Example: api id 7, type "", method "m", not temporary, pos 0 and two exercises give
   * "|ExerciseContainer|7||m|false|0|2|" followed by the first exercise's footprint without sets.
   */
  public String getHash() {
    String footprint = "|" + ExerciseContainer.class.getSimpleName() + "|";
    footprint += getApiId() + "|";
    footprint += getType() + "|";
    footprint += getMethod() + "|";
    footprint += isTemporary + "|";
    footprint += pos + "|";
    // Only the first exercise after sorting contributes a footprint; the others count only through
    // the size.
    if (getExercises() != null && getExercises().size() > 0) {
      footprint += getExercises().size() + "|";
      footprint += getExercises().get(0).getIdentityFootprintWithoutSets();
    }
    return footprint;
  }

  public String getMethod() {
    return method;
  }

  /**
   * Returns "" on every call.
   */
  @Deprecated
  public String getUserComment() {
    return "";
  }

  public Integer getPosition() {
    return pos;
  }

  public int getRestPeriod() {
    return rest_period;
  }

  public TrainingContainer getTrainingContainer() {
    return trainingContainer;
  }

  public String getType() {
    return type;
  }

  public boolean isTemporary() {
    return isTemporary;
  }

  @Override
  public void readFromParcel(Parcel source) {
    // Fields are read back in the same order writeChildAttributesToParcel emits them, with
    // booleans sent as 1 for true.
    super.readFromParcel(source);
    setPosition(source.readInt());
    setType(source.readString());
    setDescription(source.readString());
    setAdvice(source.readString());
    setRestPeriod(source.readInt());
    setExercises(ParcelableCache.read(Exercise.class, source));
    setMethod(source.readString());
    setTrainingContainer(ParcelableCache.readParcelable(TrainingContainer.class, source));
    setOriginalExerciseContainer(ParcelableCache
        .readParcelable(ExerciseContainer.class, source));
    setTemporary(source.readInt() == 1);
  }

  public void setAdvice(String advice) {
    this.advice = advice;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setExercises(Collection<Exercise> exercises) {
    this.exercises = exercises;
  }

  public void setMethod(String pMethod) {
    method = pMethod;
  }

  public void setOriginalExerciseContainer(
      ExerciseContainer originalExerciseContainer) {
    this.originalExerciseContainer = originalExerciseContainer;
  }

  public void setPosition(Integer pPosition) {
    pos = pPosition;
  }

  public void setRestPeriod(int rest) {
    rest_period = rest;
  }

  public void setTemporary(boolean newValue) {
    isTemporary = newValue;
  }

  public void setTrainingContainer(TrainingContainer pTrainingContainer) {
    trainingContainer = pTrainingContainer;
  }

  public void setType(String pType) {
    type = pType;
  }

  @Override
  protected void writeChildAttributesToParcel(Parcel dest, int flags) {
    dest.writeInt(pos);
    dest.writeString(type);
    dest.writeString(description);
    dest.writeString(advice);
    dest.writeInt(rest_period);
    ParcelableCache.write(exercises, flags, dest);
    dest.writeString(method);
    ParcelableCache.writeParcelable(trainingContainer, flags, dest);
    ParcelableCache.writeParcelable(originalExerciseContainer, flags, dest);
    dest.writeInt(isTemporary ? 1 : 0);
  }



}
