/*
 * Builds EditPlanTransaction rows for adding or deleting a workout in a plan. It keeps only the
 * workout id and takes the plan id and week number from the base class. build() picks add or
 * delete from the constructor's origin, and parcelling appends the workout id after the base
 * fields.
 */
package com.gardaria.android.core.model.transactions;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkoutTransactionBuilder extends AbstractPlanTransactionBuilder {

    public static final Parcelable.Creator<AbstractPlanTransactionBuilder> CREATOR = new Parcelable.Creator<AbstractPlanTransactionBuilder>() {
        @Override
        public AbstractPlanTransactionBuilder createFromParcel(Parcel in) {
            return AbstractPlanTransactionBuilder.CREATOR.createFromParcel(in);
        }

        @Override
        public AbstractPlanTransactionBuilder[] newArray(int size) {
            return new AbstractPlanTransactionBuilder[size];

        }
    };

    private int targetWorkoutId;

    public WorkoutTransactionBuilder(TRANSACTION_ORIGIN transactionOrigin) {
        super(2, transactionOrigin);
        this.transactionOrigin = transactionOrigin;
    }

    private EditPlanTransaction buildWorkoutAddTransaction() {
        EditPlanTransaction transaction = new EditPlanTransaction(EditPlanTransaction.TYPE.ADD_WORKOUT);

        transaction.setTargetPlan(getTrainingPlanBusiness().getById(targetPlanId));
        transaction.setTargetWeekNumber(targetWeekNumber);
        transaction.setTargetWorkoutId(targetWorkoutId);
        return transaction;
    }

    /**
     * Unlike the add case, no week number is recorded; the row holds only the workout id and the
     * plan.
     */
    private EditPlanTransaction buildWorkoutDeleteTransaction() {

        EditPlanTransaction transaction = new EditPlanTransaction(EditPlanTransaction.TYPE.DELETE_WORKOUT);

        transaction.setTargetWorkoutId(targetWorkoutId);
        transaction.setTargetPlan(getTrainingPlanBusiness().getById(targetPlanId));

        return transaction;
    }

    /**
     * Any origin other than ADD or DELETE reaches throwUnsupportedTransactionException, with
     * transaction still null.
     */
    @Override
    public EditPlanTransaction build() {

        EditPlanTransaction transaction = null;

        switch (transactionOrigin) {
        case ADD:
            transaction = buildWorkoutAddTransaction();
            break;
        case DELETE:
            transaction = buildWorkoutDeleteTransaction();
            break;
        default:
            throwUnsupportedTransactionException();
            break;
        }

        return transaction;
    }

    /**
     * Reads the single extra int after the base fields, matching writeChildAttributesToParcel.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        targetWorkoutId = in.readInt();
    }

    public void setTargetWorkoutId(int targetWorkoutId) {
        this.targetWorkoutId = targetWorkoutId;
    }

    @Override
    protected void writeChildAttributesToParcel(Parcel out, int flags) {
        out.writeInt(targetWorkoutId);
    }
}
