/*
 * Event that carries the plan actions still pending after one step finishes, so the subscriber can
 * continue with the next one.
 */
package com.gardaria.android.activation;

import com.gardaria.android.f.event.BaseEvent;

import java.util.ArrayList;

public class ActionsChangedEvent extends BaseEvent {

    ArrayList<PlanAction> actions;

    public ActionsChangedEvent(ArrayList<PlanAction> actions) {
        this.actions = actions;
    }

    public ArrayList<PlanAction> getActions() {
        return actions;
    }
}
