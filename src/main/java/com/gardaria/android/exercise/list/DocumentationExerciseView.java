/*
 * Builds the exercise list screen for one training day from an inflated layout: it fills a list
 * container with an analysis day list, adds a day detail view when the day is finished, and wires
 * two buttons. The analysis button is shown only after the list container's global layout callback
 * fires, and only when canShowAnalysis allows it, which depends on how far the training plan has
 * been edited. Both buttons share one onClick. The analysis button hands a navigate action and an
 * upsell dialog action to PurchaseGate. The back button posts a BackToTrainingEvent on the
 * EventBus.
 */
package com.gardaria.android.exercise.list;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.analysis.plan.view.PlanAnalysisWeekLayerFragment;
import com.gardaria.android.analytics.AnalysisEvents;
import com.gardaria.android.analytics.WorkoutEvents;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.core.view.element.CustomTextButton;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.exercise.list.event.BackToTrainingEvent;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.loaders.PurchaseGate;
import com.gardaria.android.dialog.PremiumUpsellDialog;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.util.TranslationUtil;

public class DocumentationExerciseView extends BaseWidget<LinearLayout> implements
        View.OnClickListener {

    /**
     * Fixed at construction and read by every setup step and by canShowAnalysis.
     */
    private final TrainingDay trainingDay;
    /**
     * Assigned by setupExerciseList. setupButtons registers a layout listener on it, so it must be
     * set before setupButtons runs.
     */
    private LinearLayout exerciseList;

    public DocumentationExerciseView(final TrainingDay trainingDay) {
        this.trainingDay = trainingDay;
        // Inflated before any setup call, because each of them looks up its children on view. The
        // order of the calls below also matters: setupExerciseList has to run before setupButtons.
        view = inflateView(R.layout.docu_exercise_list_container, null);
        setupExerciseList();
        // The day detail view is added only for finished days. For other days the workout
        // container keeps whatever the layout gives it.
        if (trainingDay.isFinished()) {
            setupWorkoutView();
        }
        setupButtons();
    }

    private void setupButtons() {
        // Evaluated once here. The layout callback and the back button style both use this
        // captured value, so they do not follow later plan changes until the view is rebuilt.
        final boolean canShow = canShowAnalysis();
        final CustomTextButton toAnalysisButton = (CustomTextButton) view
                .findViewById(R.id.docu_exercise_list__to_analysis_button);
        toAnalysisButton.setOnClickListener(this);

        // toggle the analysis button once the exercise list has been laid out
        this.exerciseList.getViewTreeObserver().addOnGlobalLayoutListener(
                new GlobalLayoutListener(this.exerciseList) {
                    @Override
                    public void onLayoutReady() {
                        // Visibility and enabled state are switched together, so a hidden button
                        // cannot be clicked through.
                        if (canShow) {
                            toAnalysisButton.setEnabled(true);
                            toAnalysisButton.setVisibility(View.VISIBLE);
                        } else {
                            toAnalysisButton.setVisibility(View.GONE);
                            toAnalysisButton.setEnabled(false);
                        }
                    }
                });

        final CustomTextButton backButton = (CustomTextButton) view
                .findViewById(R.id.docu_exercise_list__back_to_training_button);
        backButton.setOnClickListener(this);
        // When analysis is available, the back button switches to the outline style. Otherwise it
        // keeps its default style.
        if (canShow) {
            backButton.setOutLineButtonStyle(true);
        }
    }

    private void setupWorkoutView() {
        final LinearLayout workoutContainer = (LinearLayout) view
                .findViewById(R.id.docu_exercise_list__workout_container);
        final BaseWidget<RelativeLayout> workoutView = new DayDetailView(trainingDay, workoutContainer);
        // Cleared first so the container ends up holding only the detail view.
        workoutContainer.removeAllViews();
        workoutContainer.addView(workoutView.getView());
    }

    private void setupExerciseList() {
        final AnalysisDayListView analysisView = new AnalysisDayListView(trainingDay);
        // Populated before its view is attached to the list container.
        analysisView.populateAnalysis();
        this.exerciseList = (LinearLayout) view
                .findViewById(R.id.docu_exercise_list__list_container);
        // Cleared so repeated setup never stacks a second analysis list.
        this.exerciseList.removeAllViews();
        this.exerciseList.addView(analysisView.getView());
    }

    /**
     * Returns true from edited week 3 onward. In week 2 it returns true only once
     * TrainingPlanRepository reports that week as finished or complete. Any week below 2, a null
     * day or a day without a plan gives false. Example: edited week 2, not finished but complete,
     * gives true; edited week 1 gives false whatever its state.
     */
    private boolean canShowAnalysis() {
        if ((trainingDay != null) && (trainingDay.getTrainingPlan() != null)) {
            final int editedWeek = (new TrainingDayManager()).getEditedWeek(trainingDay
                    .getTrainingPlan());
            if (editedWeek > 2) { // 3rd week and over
                return true;
            } else if (editedWeek == 2) {
                // for second week only if finished OR completed
                final TrainingPlanRepository trainingPlanRepository = new TrainingPlanRepository();
                final boolean fullyCompleted = trainingPlanRepository.isWeekComplete(
                        trainingDay.getTrainingPlan(), editedWeek);
                final boolean finished = trainingPlanRepository.isWeekFinished(
                        trainingDay.getTrainingPlan(), editedWeek);
                if (finished || fullyCompleted) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.docu_exercise_list__to_analysis_button:
                // performOrPurchase chooses one of the two lambdas. The first logs both analytics
                // events and opens the week analysis fragment. The second builds a
                // PremiumUpsellDialog from translated strings and shows it.
                PurchaseGate.performOrPurchase(() -> {
                    WorkoutEvents.clickGotoAnalysis();
                    AnalysisEvents.logAnalysisStart("DocumentationExerciseList");
                    AppContextHolder.getActivity().showFragment(PlanAnalysisWeekLayerFragment.create());
                }, () -> {
                    final MainActivity context = AppContextHolder.getActivity();
                    // The title is uppercased for the dialog header, then one word is put back
                    // into mixed case.
                    final String header = TranslationUtil.getString(R.string.dialog_title_become_loox_plus).toUpperCase()
                            .replace("EXAMPLEPRO", "EXAMPLEpro");
                    final String description = TranslationUtil.getString(R.string.dialog_description_feature_is_premium);
                    final String buttonText = TranslationUtil.getString(R.string.dialog_button_upgrade);

                    (new PremiumUpsellDialog(context, header, description, buttonText)).show();
                }, false);
                break;
            case R.id.docu_exercise_list__back_to_training_button:
                // Only posts the event. Leaving the screen is up to whichever subscriber handles
                // BackToTrainingEvent.
                EventBus.post(new BackToTrainingEvent());
                break;
            default:
                break;
        }

    }

}
