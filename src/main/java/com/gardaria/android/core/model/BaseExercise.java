/*
 * Base for exercise entities that ORMLite stores and Android Parcels carry, with subclasses
 * choosing the image type T for the detail and preview images. Affected muscles live in one text
 * column as comma-joined ids and are turned to and from List<AffectedMuscle> by two private
 * helpers. Parcel support mirrors itself: writeChildAttributesToParcel writes eleven fields in a
 * fixed order, and readFromParcel reads them back in that same order after the parent has read id
 * and apiId. Both methods must change together, or every later field is read from the wrong place.
 */
package com.gardaria.android.core.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.core.model.filter.AffectedMuscle;
import com.gardaria.android.core.model.filter.TrainingGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseExercise<T extends BaseImage> extends DatabaseIdentificationParcable {
    /**
     * Column names exposed so queries can refer to these columns without repeating the strings.
     */
    public static final String FIELDNAME__TITLE = "title";
    public static final String FIELDNAME__TRAINING_GROUP = "trainingGroup";

    @DatabaseField()
    protected Integer exerciseId = -1;

    /**
     * Holds muscle ids such as "3,7,12". It is written by setAffectedMuscles and parsed by
     * getAffectedMuscles.
     */
    @DatabaseField(columnName = "affectedMuscles")
    protected String affectedMusclesIds;

    @DatabaseField(columnName = FIELDNAME__TITLE)
    protected String title;

    @DatabaseField()
    protected String description;

    @DatabaseField()
    protected String respiration;

    @DatabaseField()
    protected String videoLink;

    @DatabaseField(columnName = "isBodyWeightExercise")
    protected boolean isBodyWeightExercise;

    /**
     * ENUM_INTEGER stores the enum by its ordinal, so reordering TrainingGroup constants changes
     * what existing rows mean.
     */
    @DatabaseField(columnName = FIELDNAME__TRAINING_GROUP, dataType = DataType.ENUM_INTEGER)
    protected TrainingGroup trainingGroup;

    @DatabaseField()
    protected String trainingFoci = "";

    @DatabaseField()
    protected String exerciseTypeIds = "";

    @DatabaseField(columnName = "update_date")
    protected String updateDate = "";

    public BaseExercise(int parcableContentType) {
        super(parcableContentType);
    }

    // Joins the muscle ids with commas
    private String listToString(List<AffectedMuscle> list) {
        // A null list gives an empty string, and muscles with ids 3 and 7 give "3,7".
        StringBuilder stringBuilder = new StringBuilder();

        if (list != null) {
            int count = list.size();
            AffectedMuscle element;
            for (int i = 0; i < count; i++) {
                element = list.get(i);

                // Puts a comma before every element but the first, so there is no leading or
                // trailing comma.
                if (i != 0) {
                    stringBuilder.append(",");
                }

                stringBuilder.append(String.valueOf(element.getId()));
            }
        }

        return stringBuilder.toString();
    }

    // Parses a comma separated list of muscle ids
    private List<AffectedMuscle> stringToList(String listAsString) {
        List<AffectedMuscle> elements = new ArrayList<AffectedMuscle>();

        // Null or empty input gives an empty list. split drops trailing empty pieces, so "3,7,"
        // parses as 3 and 7, but "3,,7" makes Integer.parseInt throw NumberFormatException on the
        // empty middle piece.
        if (!TextUtils.isEmpty(listAsString)) {
            String[] listAsArray = listAsString.split("\\,");
            for (String listElement : listAsArray) {
                elements.add(AffectedMuscle.fromId(Integer.parseInt(listElement)));
            }
        }

        return elements;
    }

    /**
     * Returns a new list on each call, so changes to it are not stored unless passed back through
     * setAffectedMuscles.
     */
    public List<AffectedMuscle> getAffectedMuscles() {
        List<AffectedMuscle> affectedMuscles = new ArrayList<AffectedMuscle>();

        if (this.affectedMusclesIds != null) {
            affectedMuscles = stringToList(this.affectedMusclesIds);
        }

        return affectedMuscles;
    }

    public abstract T getDetailImage();

    public abstract T getPreviewImage();

    public String getDescription() {
        return description;
    }

    public int getExerciseId() {
        return exerciseId;
    }

    public String getExerciseTypeIds() {
        return exerciseTypeIds;
    }

    /**
     * Built only from the runtime class name and apiId. For example, a StoredExercise with apiId
     * 42 gives "|StoredExercise|42|", and two objects of the same class with equal apiId hash
     * alike whatever their other fields.
     */
    public String getHash() {
        return "|" + getClass().getSimpleName() + "|" + getApiId() + "|";
    }

    public String getRespiration() {
        return respiration;
    }

    public String getTitle() {
        return title;
    }

    public String getTrainingFoci() {
        return trainingFoci;
    }

    public TrainingGroup getTrainingGroup() {
        return trainingGroup;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public boolean isBodyWeightExercise() {
        return isBodyWeightExercise;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        setExerciseId(in.readInt());
        setAffectedMusclesIds(in.readString());
        setTitle(in.readString());
        setDescription(in.readString());
        setRespiration(in.readString());
        setVideoLink(in.readString());
        // The boolean travels as an int, with 1 meaning true, matching the write side.
        setIsBodyWeightExercise(in.readInt() == 1);
        // The enum travels as a Serializable, so a null training group survives the round trip.
        setTrainingGroup((TrainingGroup) in.readSerializable());
        setExerciseTypeIds(in.readString());
        setUpdateDate(in.readString());
        setTrainingFoci(in.readString());
    }

    public abstract void setDetailImage(T detailImage);

    public abstract void setPreviewImage(T previewImage);

    /**
     * Rejects null with ValidationException, while an empty list is accepted and stored as "".
     */
    public void setAffectedMuscles(List<AffectedMuscle> affectedMuscles) {
        if (affectedMuscles == null) {
            throw new ValidationException("Can not set the affected muscles for an exercise if they are NULL.");
        }

        this.affectedMusclesIds = listToString(affectedMuscles);
    }

    /**
     * Stores the raw string without parsing it. Malformed ids only fail later, when
     * getAffectedMuscles parses them.
     */
    public void setAffectedMusclesIds(String affectedMuscles) {
        this.affectedMusclesIds = affectedMuscles;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExerciseId(int id) {
        this.exerciseId = id;
    }

    public void setExerciseTypeIds(String exerciseTypeIds) {
        this.exerciseTypeIds = exerciseTypeIds;
    }

    public void setIsBodyWeightExercise(boolean isBodyWeightExercise) {
        this.isBodyWeightExercise = isBodyWeightExercise;
    }

    public void setRespiration(String respiration) {
        this.respiration = respiration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrainingFoci(String trainingFoci) {
        this.trainingFoci = trainingFoci;
    }

    public void setTrainingGroup(TrainingGroup trainingGroup) {
        this.trainingGroup = trainingGroup;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    @Override
    protected void writeChildAttributesToParcel(Parcel dest, int flags) {
        // Runs after the parent has written the content type, cache key, id and apiId, and must
        // keep the field order readFromParcel uses.
        dest.writeInt(exerciseId);
        dest.writeString(affectedMusclesIds);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(respiration);
        dest.writeString(videoLink);
        dest.writeInt((isBodyWeightExercise) ? 1 : 0);
        dest.writeSerializable(trainingGroup);
        dest.writeString(exerciseTypeIds);
        dest.writeString(updateDate);
        dest.writeString(trainingFoci);
    }
}
