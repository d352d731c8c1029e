/*
 * Picks and shows an overwrite dialog as soon as it is constructed. Which callback runs is left to
 * PurchaseGate, which is given the plan's permanently-changed flag.
 */
package com.gardaria.android.dialog;

import android.content.Context;

import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.f.event.BaseEvent;
import com.gardaria.android.f.event.PlanPairEvent;
import com.gardaria.android.f.event.PlanUpdatedEvent;
import com.gardaria.android.loaders.PurchaseGate;

public class PlanOverwriteController   {
  private Context context;
  private TrainingPlan newPlan;
  private TrainingPlan originalPlan;

  public PlanOverwriteController(Context context,
      TrainingPlan originalPlan, TrainingPlan newPlan) {
    this.context = context;
    this.newPlan = newPlan;
    this.originalPlan = originalPlan;
    setupOverwriteDialog();
  }
  
  private void setupOverwriteDialog() {
    BaseEvent planUpdatedEvent =
        new PlanUpdatedEvent(newPlan);
    // Read once before the lambdas, so both callbacks see the same value.
    boolean changed = originalPlan.isChangedPermanently();
    // The first callback shows the custom-plan dialog when the plan was changed, and the simple
    // overwrite dialog when it was not. The second callback always shows the simple overwrite
    // dialog. Both use the same plan-updated event.
    PurchaseGate.performOrPurchase(() -> {
      if (changed) {
        new OverwriteCustomPlanDialog(context, planUpdatedEvent,
            new PlanPairEvent(originalPlan,
                newPlan)).show();
      } else {
        new OverwritePlanDialog(context, planUpdatedEvent)
            .show();
      }
    }, () -> new OverwritePlanDialog(context, planUpdatedEvent)
        .show(), changed);
  }
}
