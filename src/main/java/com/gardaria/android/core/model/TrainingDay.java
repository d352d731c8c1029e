/*
 * Persists one training day as an ORMLite row in the training_day table and carries it between
 * Android components as a Parcel. The day owns a collection of TrainingContainer objects, and the
 * aggregate getters flatten it into exercise containers, exercises or sets. Dates are epoch
 * millis, and 0 means "not set". The two *AndSave methods stamp a date and write the row at once
 * through the default DatabaseManager DAO. The other setters only change memory. readFromParcel
 * must read fields in exactly the order writeChildAttributesToParcel writes them.
 */
package com.gardaria.android.core.model;

import android.os.Parcel;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.ParcelableCache;
import com.gardaria.android.core.db.DatabaseManager;
import com.gardaria.android.util.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable(tableName = "training_day")
public class TrainingDay extends DatabaseIdentificationParcable {

    /**
     * Holds the same string as the column name declared on isTemporary, so query code can name
     * that column through a constant.
     */
    public static final String FIELDNAME__IS_TEMPORARY = "isTemporary";

    @DatabaseField
    private Integer pos;
    @DatabaseField
    private String title;
    @DatabaseField
    private Long startDate = 0L;
    @DatabaseField
    private Long lastEditDate = 0L;
    @DatabaseField
    private int week;
    @DatabaseField
    private Integer duration;
    @DatabaseField
    private Integer exercisecount;
    @DatabaseField(columnName = "addedExercises")
    private int addedExercises;
    @DatabaseField(columnName = "changedExercises")
    private int changedExercises;
    @DatabaseField(columnName = "deletedExercises")
    private int deletedExercises;
    @DatabaseField(columnName = "isUserTitle")
    private boolean isUserTitle;
    @DatabaseField(columnName = "isTemporary")
    private boolean isTemporary;

    /**
     * With foreignAutoRefresh, ORMLite loads the full plan row whenever this day is read, not only
     * its id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private TrainingPlan trainingPlan;
    /**
     * Eager loading fills the containers together with the day, following nested eager collections
     * down to five levels.
     */
    @ForeignCollectionField(eager = true, maxEagerLevel = 5)
    private Collection<TrainingContainer> trainingContainer;
    @DatabaseField
    private long endDate;
    /**
     * Without foreignAutoRefresh, ORMLite fills only the id of the referenced day on a query, so
     * getEagerOriginalTrainingDay may return a day whose other fields are unloaded.
     */
    @DatabaseField(foreign = true)
    private TrainingDay originalTrainingDay;

    public TrainingDay() {
        // Numeric fields start at -1 and the exercise change counters at 0, so values that were
        // never set stay distinguishable from real ones.
        super(2);
        this.pos = -1;
        this.title = "";
        this.startDate = 0L;
        this.week = -1;
        this.duration = -1;
        this.exercisecount = -1;
        this.addedExercises = 0;
        this.changedExercises = 0;
        this.deletedExercises = 0;
        this.isUserTitle = false;
        this.isTemporary = false;
    }

    public int getAddedExercises() {
        return this.addedExercises;
    }

    /**
     * Works on the copy from getTrainingContainer, so a day with no containers yields an empty
     * list rather than failing.
     */
    public ArrayList<ExerciseContainer> getAllExerciseContainers() {
        ArrayList<ExerciseContainer> all = new ArrayList<ExerciseContainer>();
        for (final TrainingContainer trainingContainer : getTrainingContainer()) {
            all.addAll(trainingContainer.getExerciseContainer());
        }
        return all;
    }

    public ArrayList<Exercise> getAllExercises() {
        ArrayList<Exercise> exercises = new ArrayList<Exercise>();
        for (final ExerciseContainer exerciseContainer : getAllExerciseContainers()) {
            exercises.addAll(exerciseContainer.getExercises());
        }
        return exercises;
    }

    public ArrayList<ExerciseSet> getAllSets() {
        ArrayList<ExerciseSet> sets = new ArrayList<ExerciseSet>();
        for (final TrainingContainer trainingContainer : getTrainingContainer()) {
            sets.addAll(trainingContainer.getAllSets());
        }
        return sets;
    }

    /**
     * Same as getAllSets, except that containers whose isUsedForAnalysis is false add no sets.
     */
    public ArrayList<ExerciseSet> getAllSetsForAnalysis() {
        ArrayList<ExerciseSet> sets = new ArrayList<ExerciseSet>();
        for (final TrainingContainer trainingContainer : getTrainingContainer()) {
            if (trainingContainer.isUsedForAnalysis()) {
                sets.addAll(trainingContainer.getAllSets());
            }
        }
        return sets;
    }

    public int getChangedExercises() {
        return this.changedExercises;
    }

    public int getDeletedExercises() {
        return this.deletedExercises;
    }

    public Integer getDuration() {
        return this.duration;
    }

    public TrainingDay getEagerOriginalTrainingDay() {
        return this.originalTrainingDay;
    }

    public long getEndDate() {
        return this.endDate;
    }

    /**
     * Counts the exercises actually reachable through the containers, independent of the stored
     * exercisecount field, which defaults to -1.
     */
    public int getExerciseActualCount() {
        return this.getAllExercises().size();
    }

    public Integer getExerciseCount() {
        return this.exercisecount;
    }

    /**
     * If getApiId returns 42, the result is "|TrainingDay|42|". The bars keep ids such as 4 and 42
     * from matching inside a longer hash string.
     */
    public String getHash() {
        return "|" + TrainingDay.class.getSimpleName() + "|" + this.getApiId() + "|";
    }

    public Long getLastEditDate() {
        return this.lastEditDate;
    }

    public Integer getPosition() {
        return this.pos;
    }

    public Long getStartDate() {
        return this.startDate;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Returns a fresh list each call, so adding to or removing from it leaves the day's own
     * collection untouched. A null collection gives an empty list.
     */
    public ArrayList<TrainingContainer> getTrainingContainer() {

        if (this.trainingContainer != null) {
            return new ArrayList<TrainingContainer>(this.trainingContainer);
        }

        return new ArrayList<TrainingContainer>();
    }

    public TrainingPlan getTrainingPlan() {
        return this.trainingPlan;
    }

    public Integer getWeek() {
        return this.week;
    }

    /**
     * A null or 0 lastEditDate both count as not edited.
     */
    public boolean isEdited() {
        return lastEditDate != null && lastEditDate > 0;
    }

    public boolean isFinished() {
        return this.endDate > 0;
    }

    public boolean isTemporary() {
        return this.isTemporary;
    }

    public boolean isUserTitle() {
        return this.isUserTitle;
    }

    @Override
    public void readFromParcel(final Parcel in) {
        // The parent's fields come first because the writer side starts with them. Each read below
        // must stay in the same position as its write.
        super.readFromParcel(in);
        this.setPosition(in.readInt());
        this.setTitle(in.readString());
        this.setStartDate(in.readLong());
        this.setLastEditDate(in.readLong());
        this.setWeek(in.readInt());
        this.setDuration(in.readInt());
        this.setExerciseCount(in.readInt());
        this.setTrainingContainer(ParcelableCache.read(TrainingContainer.class, in));
        this.setTrainingPlan(ParcelableCache.readParcelable(TrainingPlan.class, in));
        this.setOriginalTrainingDay(ParcelableCache.readParcelable(TrainingDay.class, in));
        this.setEndDate(in.readLong());
        this.setAddedExercises(in.readInt());
        this.setChangedExercises(in.readInt());
        this.setDeletedExercises(in.readInt());
        // Booleans travel as ints, and only the value 1 becomes true.
        this.setIsTemporary(in.readInt() == 1);
        this.setIsUserTitle(in.readInt() == 1);
    }

    public void setAddedExercises(final int addedExercises) {
        this.addedExercises = addedExercises;
    }

    public void setChangedExercises(final int changedExercises) {
        this.changedExercises = changedExercises;
    }

    public void setDeletedExercises(final int deletedExercises) {
        this.deletedExercises = deletedExercises;
    }

    public void setDuration(final Integer duration) {
        this.duration = duration;
    }

    public void setEndDate(final long day) {
        this.endDate = day;
    }

    public void setExerciseCount(final Integer exercisecount) {
        this.exercisecount = exercisecount;
    }

    public void setIsTemporary(final boolean isTemporary) {
        this.isTemporary = isTemporary;
    }

    public void setIsUserTitle(final boolean isUserTitle) {
        this.isUserTitle = isUserTitle;
    }

    public void setLastEditDate(final Long lastEditDate) {
        this.lastEditDate = lastEditDate;
    }

    public void setLastEditDateAndSave() {
        // Uses today's noon instead of the current time, so every edit made on the same day stores
        // the same value.
        this.lastEditDate = DateUtil.noonTodayMillis();
        try {
            DatabaseManager.getDefaultInstance().getDao(TrainingDay.class).createOrUpdate(this);
        } catch (SQLException e) {
            TrackingLogger.logMessage(Log.ERROR, "TrainingDay", "Error while save last edit date for trainings day.");
            TrackingLogger.reportException(e);
        }
    }

    public void setOriginalTrainingDay(final TrainingDay originalTrainingDay) {
        this.originalTrainingDay = originalTrainingDay;
    }

    public void setPosition(final Integer position) {
        this.pos = position;
    }

    public void setStartDate(final Long startDate) {
        this.startDate = startDate;
    }

    /**
     * @return <code>true</code> if start date was set, otherwise (it already has a start date) <code>false</code>
     */
    public boolean setStartDateAndSave() {
        // A null start date and a 0 start date both count as missing.
        boolean hasstartdate = this.startDate != null && this.startDate != 0L;
        if (!hasstartdate) {
            // Only a missing start date is replaced, so an existing start is never moved by later
            // calls.
            this.startDate = DateUtil.currentMillis();
            try {
                DatabaseManager.getDefaultInstance().getDao(TrainingDay.class).createOrUpdate(this);
            } catch (SQLException e) {
                TrackingLogger.logMessage(Log.ERROR, "TrainingDay", "Error while save start day for trainings day.");
                TrackingLogger.reportException(e);
            }
        }

        // Returns true whenever the date was assigned, even if the save failed and was only
        // logged. For example, on a day with startDate 0 the first call returns true and the next
        // call returns false.
        return !hasstartdate;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setTrainingContainer(final Collection<TrainingContainer> trainingContainer) {
        this.trainingContainer = trainingContainer;
    }

    /**
     * Only changes the field in memory. true stamps today's noon, so isFinished becomes true, and
     * false resets the value to 0.
     */
    public void setTrainingDayFinished(final boolean trainingDayFinished) {
        if (trainingDayFinished) {
            this.setEndDate(DateUtil.noonTodayMillis());
        } else {
            this.setEndDate(0);
        }
    }

    public void setTrainingPlan(final TrainingPlan trainingPlan) {
        this.trainingPlan = trainingPlan;
    }

    public void setWeek(final int week) {
        this.week = week;
    }

    @Override
    protected void writeChildAttributesToParcel(final Parcel out, final int flags) {
        // pos, startDate, lastEditDate, duration and exercisecount are boxed fields that get
        // unboxed here, so they must be non-null before the day is written.
        out.writeInt(this.pos);
        out.writeString(this.title);
        out.writeLong(this.startDate);
        out.writeLong(this.lastEditDate);
        out.writeInt(this.week);
        out.writeInt(this.duration);
        out.writeInt(this.exercisecount);
        // The containers, plan and original day go through ParcelableCache, and readFromParcel
        // reads them back with the matching ParcelableCache calls in this same order.
        ParcelableCache.write(this.trainingContainer, flags, out);
        ParcelableCache.writeParcelable(this.trainingPlan, flags, out);
        ParcelableCache.writeParcelable(this.originalTrainingDay, flags, out);
        out.writeLong(this.endDate);
        out.writeInt(this.addedExercises);
        out.writeInt(this.changedExercises);
        out.writeInt(this.deletedExercises);
        out.writeInt(this.isTemporary ? 1 : 0);
        out.writeInt(this.isUserTitle ? 1 : 0);
    }

}
