package com.gardaria.android.activation;

import com.gardaria.android.analytics.PlanArchiveEvents;
import com.gardaria.android.analytics.PlanEvents;
import com.gardaria.android.analytics.PlanFavoritesEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.f.event.PlanSelectedEvent;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingPlanHolder;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.documentation.fragment.DocumentationOverviewFragment;
import com.gardaria.android.util.BenchmarkTimer;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * initiates plan switches and plan activation
 */
public class PlanManager {

    /**
     * One registered subscriber at a time. After unregister(), the next getInstance() creates and
     * registers a fresh one.
     */
    private static PlanManager instance;

    public static synchronized void unregister(){
        if (instance != null) {
            EventBus.unregister(instance);
            instance = null;
        }
    }

    /**
     * Registers with the EventBus so the annotated handlers below receive posts. Instances come
     * only from getInstance().
     */
    private PlanManager() {
        EventBus.register(this);
    }

    /**
     * @return the instance (singleton)
     */
    public static synchronized PlanManager getInstance() {
        if (instance == null) {
            instance = new PlanManager();
        }
        return instance;
    }


    /**
     * saves a plan and its images
     */
    public void activatePlan(final TrainingPlan plan) {
        // init actions
        ArrayList<PlanAction> actions = new ArrayList<PlanAction>();
        // The queue holds a single load step and no activation. Once it completes, the empty queue
        // hides the loading dialog.
        actions.add(new PlanAction(PlanAction.PLAN_LOAD_AND_NOTIFY, plan));
        LoadingDialogManager.showLoadingOnMain();
        processActions(actions);
    }


    /**
     * continue processing the remaining actions after a step has finished
     */
    @Subscribe
    public void onPlanPersitanceEvent(ActionsChangedEvent event) {
        // Each finished archive or preload step posts the shortened queue here. The loop ends when
        // processActions receives an empty list.
        BenchmarkTimer.getInstance().trace("Activate plan", this, BenchmarkTimer.TraceType.TRACE_IN);
        processActions(event.getActions());
    }


    /**
     * UI updates event handling.
     * Shows the documentation overview for the activated TrainingPlan
     */
    @Subscribe
    public void onShowActivePlanEvent(TrainingPlanHolder trainingPlanLoadedEvent) {
        // Reached after PlanActivator posts the extended plan. The back stack is cleared before
        // the overview is shown.
        BenchmarkTimer.getInstance().trace("Activate plan", this, BenchmarkTimer.TraceType.TRACE_OUT);
        // get the activated plan
        TrainingPlan plan = trainingPlanLoadedEvent.getTrainingPlan();

        AppContextHolder.getActivity().clearBackStack();
        AppContextHolder.getActivity().showFragment(DocumentationOverviewFragment.newInstance(plan));

        EventBus.post(new PlanSelectedEvent(plan));
    }


    /**
     * Replace the current plan by archiving it and activating the new plan.
     */
    public void replacePlan(TrainingPlan newPlan) {

        // init actions
        ArrayList<PlanAction> actions = new ArrayList<PlanAction>();

        // archive current plan
        TrainingPlanRepository trainingPlanRepository = new TrainingPlanRepository();
        // The archive step is queued even when currentPlan is null.
        TrainingPlan currentPlan = trainingPlanRepository.getCurrentPlan();
        // Queue order is archive current, reload current, then activate new. Each step removes
        // itself before the next one starts.
        actions.add(new PlanAction(PlanAction.PLAN_ARCHIVE, currentPlan));
        if (currentPlan != null){
            actions.add(new PlanAction(PlanAction.PLAN_LOAD_AND_NOTIFY, currentPlan));
            PlanEvents.logPlanOverwrite(currentPlan, newPlan);
        } else {
            PlanEvents.logPlanActivation(newPlan);
        }

        // activate new plan
        actions.add(new PlanAction(PlanAction.PLAN_ACTIVATE, newPlan));

        // start the action processing
        LoadingDialogManager.showLoadingOnMain();
        processActions(actions);
    }


    /**
     * process the given action list which may contain further actions
     */
    private void processActions(ArrayList<PlanAction> actions) {

        // check for empty cycle
        if (actions.size() == 0) {
            // An empty queue is the normal end of every archive and preload chain, so the loading
            // dialog is hidden here.
            LoadingDialogManager.hideLoading();
            return;
        }

        // process first action
        PlanAction action = actions.get(0);
        // Only the head is dispatched. Archive and preload post the rest back, but activation ends
        // the chain by posting a TrainingPlanHolder.
        switch (action.getKind()) {
            case PlanAction.PLAN_ARCHIVE:
                PlanArchiveEvents.logPlanArchiveEvent(PlanArchiveEvents.savePlanEvent, "");
                new PlanArchiver().archiveAndContinue(actions);
                break;
            case PlanAction.PLAN_ACTIVATE:
                // check plan relation
                TrainingPlanRepository trainingPlanRepository = new TrainingPlanRepository();
                // A favourite copy only affects analytics; activation proceeds either way.
                if (trainingPlanRepository.hasFavoriteCopy(action.getPlan())){
                    PlanFavoritesEvents.clickStartPlan();
                }
                new PlanActivator().activate(actions);
                break;
            case PlanAction.PLAN_LOAD_AND_NOTIFY:
                new ImagePreloader().startPreload(actions);
                break;
        }

    }

    /**
     * activates the newly selected plan.
     *
     * @param plan
     *            the newly selected plan.
     */
    public void switchPlan(TrainingPlan plan) {

        // init the task to activate the new plan
        ArrayList<PlanAction> actions = new ArrayList<PlanAction>();

        // preload the current plan first
        TrainingPlanRepository trainingPlanRepository = new TrainingPlanRepository();
        // An existing current plan is saved first. Without one, only activation is queued.
        TrainingPlan currentPlan = trainingPlanRepository.getCurrentPlan();
        if (currentPlan != null){
            actions.add(new PlanAction(PlanAction.PLAN_LOAD_AND_NOTIFY, currentPlan));
            PlanEvents.logPlanOverwrite(currentPlan, plan);
        } else {
            PlanEvents.logPlanActivation(plan);
        }

        // then activate
        actions.add(new PlanAction(PlanAction.PLAN_ACTIVATE, plan));

        LoadingDialogManager.showLoadingOnMain();
        processActions(actions);
    }
}
