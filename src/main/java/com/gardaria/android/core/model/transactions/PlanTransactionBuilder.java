/*
 * Builds plan-level EditPlanTransaction rows from the title, recommended duration and image id set
 * on this builder, plus the target plan id held by the base class. build() covers metadata edits
 * and plan deletion, while buildImageTransaction() separately covers adding or removing a plan
 * image. Both choose their case from the origin passed to the constructor. The three fields travel
 * through Parcel after the base fields, in the same order on write and read.
 */
package com.gardaria.android.core.model.transactions;

import android.os.Parcel;
import android.os.Parcelable;

public class PlanTransactionBuilder extends AbstractPlanTransactionBuilder {

    /**
     * Delegates to the base class creator, as the other builders in this package do.
     */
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

    private String planTitle;

    private int planRecommendedDuration;

    private int detailImageId;

    public PlanTransactionBuilder(TRANSACTION_ORIGIN origin) {
        super(1, origin);
    }

    /**
     * Only the target plan is filled; title, duration and image id are not copied for a delete.
     */
    private EditPlanTransaction buildDeletePlanTransaction() {

        EditPlanTransaction editPlanTransaction = new EditPlanTransaction(EditPlanTransaction.TYPE.PLAN_DELETE);
        editPlanTransaction.setTargetPlan(getTrainingPlanBusiness().getById(targetPlanId));
        return editPlanTransaction;
    }

    /**
     * Copies all three fields, so any that were never set are written as null or 0.
     */
    private EditPlanTransaction buildEditPlanTransaction() {
        EditPlanTransaction editPlanTransaction = new EditPlanTransaction(EditPlanTransaction.TYPE.PLAN_META);
        editPlanTransaction.setTargetPlan(getTrainingPlanBusiness().getById(targetPlanId));
        editPlanTransaction.setPlanRecommendedDuration(planRecommendedDuration);
        editPlanTransaction.setTitle(planTitle);
        editPlanTransaction.setDetailImageId(detailImageId);

        return editPlanTransaction;
    }

    private EditPlanTransaction createAddImageTransaction() {
        EditPlanTransaction editPlanTransaction = new EditPlanTransaction(EditPlanTransaction.TYPE.PLAN_IMAGE_ADD);
        editPlanTransaction.setTargetPlan(getTrainingPlanBusiness().getById(targetPlanId));
        editPlanTransaction.setDetailImageId(detailImageId);
        return editPlanTransaction;
    }

    private EditPlanTransaction createDeleteImageTransaction() {
        EditPlanTransaction editPlanTransaction = new EditPlanTransaction(EditPlanTransaction.TYPE.PLAN_IMAGE_DELETE);
        editPlanTransaction.setTargetPlan(getTrainingPlanBusiness().getById(targetPlanId));
        editPlanTransaction.setDetailImageId(detailImageId);
        return editPlanTransaction;
    }

    /**
     * ADD and any other origin reach throwUnsupportedTransactionException; image changes go
     * through buildImageTransaction instead.
     */
    @Override
    public EditPlanTransaction build() {
        EditPlanTransaction buildTransaction;
        switch (transactionOrigin) {
        case META:
            buildTransaction = buildEditPlanTransaction();
            break;
        case DELETE:
            buildTransaction = buildDeletePlanTransaction();
            break;
        default:
            buildTransaction = null;
            throwUnsupportedTransactionException();
            break;
        }
        return buildTransaction;
    }

    /**
     * Unlike build(), an origin such as META returns null here without any exception, so callers
     * must check for null.
     */
    public EditPlanTransaction buildImageTransaction() {
        EditPlanTransaction buildTransaction = null;

        switch (transactionOrigin) {
        case DELETE:
            buildTransaction = createDeleteImageTransaction();
            break;
        case ADD:
            buildTransaction = createAddImageTransaction();
            break;
        default:
            break;
        }

        return buildTransaction;
    }

    /**
     * Must read in the order writeChildAttributesToParcel writes: title, duration, image id.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        planTitle = in.readString();
        planRecommendedDuration = in.readInt();
        detailImageId = in.readInt();
    }

    public void setDetailImageId(int detailImageId) {
        this.detailImageId = detailImageId;
    }

    public void setPlanRecommendedDuration(int planRecommendedDuration) {
        this.planRecommendedDuration = planRecommendedDuration;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    @Override
    protected void writeChildAttributesToParcel(Parcel out, int flags) {
        out.writeString(planTitle);
        out.writeInt(planRecommendedDuration);
        out.writeInt(detailImageId);
    }
}
