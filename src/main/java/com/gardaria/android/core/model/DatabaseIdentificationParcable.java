/*
 * Root of the entity classes that are persisted by ORMLite, passed through Android Parcels and
 * cloned. Each object carries a generated local id and an apiId. writeToParcel writes the subclass
 * content type code, a key from ParcelableCache, id, apiId and then the subclass fields. CREATOR
 * reads the code to pick the concrete class, registers the new object with ParcelableCache under
 * the key, and calls readFromParcel to read the rest in the same order. Both cache calls return a
 * flag that says whether this call must release the parcel from the cache afterwards.
 */
package com.gardaria.android.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.j256.ormlite.field.DatabaseField;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.ParcelableCache;
import com.gardaria.android.callback.Identifiable;
import com.gardaria.android.exception.ValidationException;

public abstract class DatabaseIdentificationParcable implements Parcelable, Cloneable, Identifiable {
    /**
     * Column name of apiId, exposed for queries.
     */
    public static final String FIELDNAME__API_ID = "identifierNumeric";

    // Content
    public static final int CONTENT_TYPE_TRAINING_PLAN = 1;
    public static final int CONTENT_TYPE_TRAINING_DAY = 2;
    public static final int CONTENT_TYPE_TRAINING_CONTAINER = 3;

    public static final int CONTENT_TYPE_EXERCISE_CONTAINER = 4;

    public static final int CONTENT_TYPE_EXERCISE = 5;
    public static final int CONTENT_TYPE_STORED_EXERCISE = 6;
    public static final int CONTENT_TYPE_EXERCISE_SET = 7;

    public static final int CONTENT_TYPE_IMAGE = 8;
    public static final int CONTENT_TYPE_STORED_IMAGE = 9;

    public static final int CONTENT_TYPE_EXPERT = 10;

    /**
     * Maps each CONTENT_TYPE code to its concrete class. A new subclass needs both its own code
     * passed to the constructor and a case here.
     */
    public static final Parcelable.Creator<DatabaseIdentificationParcable> CREATOR = new Parcelable.Creator<DatabaseIdentificationParcable>() {
        @Override
        public DatabaseIdentificationParcable createFromParcel(Parcel in) {
            DatabaseIdentificationParcable element = null;

            // Unknown codes, such as 11, throw ValidationException before anything else is read.
            int descriptionBitMask = in.readInt();
            switch (descriptionBitMask) {
                case DatabaseIdentificationParcable.CONTENT_TYPE_TRAINING_PLAN:
                    element = new TrainingPlan();
                    break;
                case DatabaseIdentificationParcable.CONTENT_TYPE_TRAINING_DAY:
                    element = new TrainingDay();
                    break;
                case DatabaseIdentificationParcable.CONTENT_TYPE_TRAINING_CONTAINER:
                    element = new TrainingContainer();
                    break;

                case DatabaseIdentificationParcable.CONTENT_TYPE_EXERCISE_CONTAINER:
                    element = new ExerciseContainer();
                    break;

                case DatabaseIdentificationParcable.CONTENT_TYPE_EXERCISE:
                    element = new Exercise();
                    break;
                case DatabaseIdentificationParcable.CONTENT_TYPE_STORED_EXERCISE:
                    element = new StoredExercise();
                    break;

                case DatabaseIdentificationParcable.CONTENT_TYPE_EXERCISE_SET:
                    element = new ExerciseSet();
                    break;

                case DatabaseIdentificationParcable.CONTENT_TYPE_IMAGE:
                    element = new Image();
                    break;

                case DatabaseIdentificationParcable.CONTENT_TYPE_STORED_IMAGE:
                    element = new StoredImage();
                    break;

                case DatabaseIdentificationParcable.CONTENT_TYPE_EXPERT:
                    element = new Expert();
                    break;

                default:
                    throw new ValidationException("PARCELABLE ERROR: Content Type not found in defined content types.");
            }

            // Reads the key that writeToParcel wrote right after the type code and registers the
            // element before its fields are read, matching the write side, which calls
            // addParcelable before writing fields.
            boolean unlock = ParcelableCache.getInstance().putParcelable(in, element, in.readString());
            element.readFromParcel(in);
            // Only the call that got true back from putParcelable releases the parcel.
            if (unlock) {
                ParcelableCache.release(in);
            }

            return element;
        }

        @Override
        public DatabaseIdentificationParcable[] newArray(int size) {
            return new DatabaseIdentificationParcable[size];
        }
    };

    @DatabaseField(columnName = FIELDNAME__API_ID)
    private int apiId;

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Set once by the subclass constructor and written first, so CREATOR can choose the class.
     */
    protected int parcableContentType;

    protected DatabaseIdentificationParcable(int parcableContentType) {
        this.parcableContentType = parcableContentType;
    }

    /**
     * Returns no descriptor flags. writeToParcel writes the content type code first, and CREATOR
     * selects the subclass from it.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getApiId() {
        return apiId;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Read values from a parcel. This should be implemented so that reading / writing to
     * a parcel is available for any children.
     */
    public void readFromParcel(Parcel in) {
        // Expects the parcel positioned just after the type code and cache key, which CREATOR has
        // already read. Subclasses call super first, then read their own fields.
        id = in.readInt();
        apiId = in.readInt();
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.parcableContentType);

        // The returned key is written next, and the Boolean decides whether this call releases the
        // parcel at the end.
        Pair<String, Boolean> memory = ParcelableCache.getInstance().addParcelable(out, this);
        out.writeString(memory.first);
        out.writeInt(id);
        out.writeInt(apiId);
        writeChildAttributesToParcel(out, flags);

        if (memory.second) {
            ParcelableCache.release(out);
        }
    }

    /**
     * Each subclass must write exactly the fields its readFromParcel reads, in the same order.
     */
    protected abstract void writeChildAttributesToParcel(Parcel dest, int flags);

    @Override
    public DatabaseIdentificationParcable clone() {
        // Object.clone copies fields as they are, so referenced objects such as images are shared
        // with the copy. If CloneNotSupportedException is caught, it is logged and null is
        // returned.
        DatabaseIdentificationParcable result = null;

        try {
            result = (DatabaseIdentificationParcable) super.clone();
        } catch (CloneNotSupportedException cloneNotSupportedException) {
            TrackingLogger.logException(cloneNotSupportedException);
        }

        return result;
    }
}
