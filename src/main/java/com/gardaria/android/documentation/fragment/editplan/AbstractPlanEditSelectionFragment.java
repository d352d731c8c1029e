/*
 * Base for the plan-edit selection screens, sharing one ExerciseTransactionBuilder between them:
 * initFragment reads it from the arguments under "transaction_builder" and onPause writes it back
 * under that key.
 */
package com.gardaria.android.documentation.fragment.editplan;

import android.view.View;

import com.gardaria.android.core.model.filter.BodyFocus;
import com.gardaria.android.core.model.filter.TrainingGroup;
import com.gardaria.android.core.model.transactions.ExerciseTransactionBuilder;
import com.gardaria.android.core.view.AbstractFragment;

public abstract class AbstractPlanEditSelectionFragment<T extends View> extends AbstractFragment<T> {

    protected BodyFocus bodyFocus;
    protected TrainingGroup trainingGroup;
    protected ExerciseTransactionBuilder transactionBuilder;

    @Override
    public void onPause() {
        super.onPause();
        arguments.putParcelable("transaction_builder", this.transactionBuilder);
    }

    @Override
    protected void initFragment() {
        // Both subclasses call this first in their own initFragment, because their setup reads
        // transactionBuilder.
        this.transactionBuilder = arguments.getParcelable("transaction_builder");
    }

}
