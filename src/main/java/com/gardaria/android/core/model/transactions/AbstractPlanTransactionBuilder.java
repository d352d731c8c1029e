/*
 * Base for builders of plan edit transactions that can be passed between Android components as
 * Parcelables. Each builder holds target ids for plan, week and training container plus an origin,
 * and subclasses supply build() and their own parcel fields. writeToParcel writes a content-type
 * tag, the origin, a ParcelableCache key, the three target ints and then child fields, and CREATOR
 * reads them back in that order, using the tag to pick PlanTransactionBuilder,
 * WorkoutTransactionBuilder or ExerciseTransactionBuilder. Repository fields are created lazily by
 * getters and are not written to the parcel.
 */
package com.gardaria.android.core.model.transactions;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.gardaria.android.context.ParcelableCache;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.dao.ExerciseRepository;
import com.gardaria.android.core.model.dao.TrainingContainerRepository;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;

public abstract class AbstractPlanTransactionBuilder implements Parcelable {
    /**
     * These fields are null after unparceling; use the getters, which create them on first use.
     */
    private ExerciseContainerBusiness exerciseContainerBusiness;
    private ExerciseManager exerciseBusiness;
    private ExerciseRepository storedExerciseBusiness;
    private TrainingContainerRepository trainingContainerBusiness;
    private TrainingPlanRepository trainingPlanBusiness;
    protected int targetPlanId;
    /**
     * Targeted training container.
     */
    protected int targetTrainingContainerId;
    /**
     * Starts at -1 until set or read from a parcel.
     */
    protected int targetWeekNumber = -1;
    protected TRANSACTION_ORIGIN transactionOrigin;
    /**
     * Type tag written first to the parcel; it must be one of the CONTENT_TYPE constants or
     * CREATOR throws.
     */
    protected int parcableContentType;

    /**
     * CREATOR maps these tags back to concrete builder classes, so changing a value breaks reading
     * parcels written with the old one.
     */
    protected static final int CONTENT_TYPE_PLAN = 1;
    protected static final int CONTENT_TYPE_WORKOUT = 2;
    protected static final int CONTENT_TYPE_EXERCISE = 3;

    public static final Creator<AbstractPlanTransactionBuilder> CREATOR = new Parcelable.Creator<AbstractPlanTransactionBuilder>() {

        @Override
        public AbstractPlanTransactionBuilder createFromParcel(Parcel source) {
            // Reads must mirror writeToParcel: tag and origin first, then the cache key, then the
            // base and child fields.
            final int contentType = source.readInt();
            final TRANSACTION_ORIGIN transactionOrigin = (TRANSACTION_ORIGIN) source.readSerializable();
            final AbstractPlanTransactionBuilder planTransactionBuilder;

            switch (contentType) {
                case CONTENT_TYPE_PLAN:
                    planTransactionBuilder = new PlanTransactionBuilder(transactionOrigin);
                    break;
                case CONTENT_TYPE_EXERCISE:
                    planTransactionBuilder = new ExerciseTransactionBuilder(transactionOrigin);
                    break;
                case CONTENT_TYPE_WORKOUT:
                    planTransactionBuilder = new WorkoutTransactionBuilder(transactionOrigin);
                    break;
                default:
                    throw new ValidationException("PARCEBLE ERROR: Content Type not found in defined content types.");
            }

            final String key = source.readString();
            // The new builder is registered with ParcelableCache under the key before its fields
            // are read; when this returns true, ParcelableCache.release is called on the parcel
            // after reading.
            final boolean mustBeReleased = ParcelableCache.getInstance().putParcelable(source, planTransactionBuilder, key);

            // Virtual call, so a subclass override can read the fields its
            // writeChildAttributesToParcel wrote after the three base ints.
            planTransactionBuilder.readFromParcel(source);

            if (mustBeReleased)
                ParcelableCache.release(source);

            return planTransactionBuilder;
        }

        @Override
        public AbstractPlanTransactionBuilder[] newArray(int size) {
            return new AbstractPlanTransactionBuilder[size];
        }
    };

    /**
     * Origin of a transaction.
     */
    public enum TRANSACTION_ORIGIN {
        ADD,
        DELETE,
        EXCHANGE,
        POSITION,
        META
    }

    /**
     * @param contentType          Mandatory for parcelable
     * @param transactionOrigin    origin of the transaction
     */
    protected AbstractPlanTransactionBuilder(int contentType, TRANSACTION_ORIGIN transactionOrigin) {
        // CREATOR recreates subclasses from the origin alone, so the content type each subclass
        // passes here must match the tag CREATOR maps to it.
        this.parcableContentType = contentType;
        this.transactionOrigin = transactionOrigin;
    }

    @Override
    public int describeContents() {
        // No descriptor flags. The content type is written as the first int of the parcel and
        // serves as the type tag.
        return 0;
    }

    protected ExerciseManager getExerciseBusiness() {
        if (exerciseBusiness == null) {
            exerciseBusiness = new ExerciseManager();
        }
        return exerciseBusiness;
    }

    protected ExerciseContainerBusiness getExerciseContainerBusiness() {
        if (exerciseContainerBusiness == null) {
            this.exerciseContainerBusiness = new ExerciseContainerBusiness();
        }
        return this.exerciseContainerBusiness;
    }

    public ExerciseRepository getStoredExerciseBusiness() {
        if (storedExerciseBusiness == null) {
            storedExerciseBusiness = new ExerciseRepository();
        }
        return storedExerciseBusiness;
    }

    public int getTargetPlanId() {
        return targetPlanId;
    }

    /**
     * Looks the container up by its stored id on each call rather than keeping the object.
     */
    public TrainingContainer getTargetTrainingContainer() {
        final TrainingContainerRepository trainingContainerBusiness = getTrainingContainerBusiness();
        return trainingContainerBusiness.getById(targetTrainingContainerId);
    }

    public int getTargetWeekNumber() {
        return targetWeekNumber;
    }

    protected TrainingContainerRepository getTrainingContainerBusiness() {
        if (trainingContainerBusiness == null) {
            trainingContainerBusiness = new TrainingContainerRepository();
        }
        return trainingContainerBusiness;
    }

    protected TrainingPlanRepository getTrainingPlanBusiness() {
        if (trainingPlanBusiness == null) {
            trainingPlanBusiness = new TrainingPlanRepository();
        }
        return trainingPlanBusiness;
    }

    public TRANSACTION_ORIGIN getTransactionOrigin() {
        return transactionOrigin;
    }

    /**
     * Reads the three target ints in the same order writeToParcel writes them after the key.
     */
    public void readFromParcel(Parcel parcel) {
        this.targetPlanId = parcel.readInt();
        this.targetWeekNumber = parcel.readInt();
        this.targetTrainingContainerId = parcel.readInt();
    }

    public void setTargetPlanId(int targetPlanId) {
        this.targetPlanId = targetPlanId;
    }

    /**
     * Keeps only the container's id; the object is fetched again in getTargetTrainingContainer.
     */
    public void setTargetTrainingContainer(TrainingContainer targetTrainingContainer) {
        this.targetTrainingContainerId = targetTrainingContainer.getId();
    }

    public void setTargetWeekNumber(int targetWeekNumber) {
        this.targetWeekNumber = targetWeekNumber;
    }

    /**
     * Throws a ValidationException naming the concrete builder class, for build paths that do not
     * support the current origin.
     */
    protected void throwUnsupportedTransactionException() {
        throw new ValidationException("Unsupported transaction origin for " + getClass().getSimpleName() + " :: build()");
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(parcableContentType);
        out.writeSerializable(transactionOrigin);

        // The cache returns the key written next and whether this call must release the parcel's
        // cache entry once writing ends.
        final  Pair<String, Boolean> pair = ParcelableCache.getInstance().addParcelable(out, this);
        final  String key = pair.first;
        final boolean releaseParcel = pair.second;

        out.writeString(key);
        out.writeInt(targetPlanId);
        out.writeInt(targetWeekNumber);
        out.writeInt(targetTrainingContainerId);
        // Child fields go last, after the base ints that readFromParcel consumes.
        writeChildAttributesToParcel(out, flags);

        if(releaseParcel)
            ParcelableCache.release(out);
    }

    /**
     * Creates one transaction from the builder's current state.
     */
    public abstract EditPlanTransaction build();

    protected abstract void writeChildAttributesToParcel(Parcel out, int flags);
}
