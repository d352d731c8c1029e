/*
 * Edits a whole training plan, either a new one or an existing one loaded by id, together with its
 * workout list and plan image. Changes accumulate as transactions in CreatePlanBusiness. Saving
 * applies them and, once that finishes, clears everything recorded since the fragment's creation
 * time stamp before leaving. Cancel and back show SaveChangesDialog when transactions exist. An
 * image-picker result arriving through onActivityResult is buffered in pendingResult until the
 * details view can take it.
 */
package com.gardaria.android.creation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ClickEvents;
import com.gardaria.android.analytics.CreatePlanEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.callback.Action;
import com.gardaria.android.dialog.SaveChangesDialog;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.BaseDao;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.TitleBar.ButtonMode;
import com.gardaria.android.creation.model.CreatePlanBusiness;
import com.gardaria.android.creation.view.EditPlanDetailsView;
import com.gardaria.android.creation.view.TrainingDayListView;
import com.gardaria.android.rating.BehaviorEvent;
import com.gardaria.android.rating.BehaviorType;
import com.gardaria.android.rating.RatingPreferences;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.TranslationUtil;

/**
 * Fragment that handles a complete plan, consisting of a list of all workouts
 * and a general plan image including its selector.
 */
public class PlanEditorFragment extends AbstractFragment<ScrollView> implements View.OnClickListener {


    /**
     * Loaded by id or newly created in initFragment; it is null only if the id matches no stored
     * plan, and then the details view is never built.
     */
    private TrainingPlan trainingPlan;
    private CreatePlanBusiness planBusiness;
    private EditPlanDetailsView editorView;
    private TrainingDayListView workoutListView;

    /**
     * No plan id is stored, so initFragment creates a fresh plan; the time stamp marks where
     * discarding starts.
     */
    public static PlanEditorFragment newInstance() {
        Bundle args = new Bundle();
        args.putLong("createFragmentTimestamp", DateUtil.currentMillis());
        args.putBoolean("isPlanEditMode", false);

        PlanEditorFragment planEditorFragment = new PlanEditorFragment();
        planEditorFragment.setArguments(args);
        return planEditorFragment;
    }

    /**
     * Stores the plan id and sets the edit-mode flag, which switches the title to "edit plan".
     */
    public static PlanEditorFragment newEditInstance(final TrainingPlan trainingPlan) {
        Bundle args = new Bundle();
        args.putInt("trainingPlanId", trainingPlan.getId());
        args.putLong("createFragmentTimestamp", DateUtil.currentMillis());
        args.putBoolean("isPlanEditMode", true);

        PlanEditorFragment planEditorFragment = new PlanEditorFragment();
        planEditorFragment.setArguments(args);
        return planEditorFragment;
    }

    @Override
    public ScrollView onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        contentView = inflateView(R.layout.archive_edit_plan, container);

        return contentView;
    }

    /**
     * Replaces the content area with a new details view and hands it any buffered image result,
     * clearing the flag so onResume does not deliver the same result twice.
     */
    private void rebuildPlanView() {
        if (trainingPlan != null) {
            ViewGroup archiveEditPlanContentArea = (ViewGroup) contentView.findViewById(R.id.archive_edit_plan__content);
            archiveEditPlanContentArea.removeAllViews();
            editorView = new EditPlanDetailsView(trainingPlan, archiveEditPlanContentArea);
            archiveEditPlanContentArea.addView(editorView.getView());

            if (pendingResult) {
                pendingResult = false;
                editorView.onImagePicked(resultCode, resultData);
            } else {
                editorView.refreshImage();
            }

            // workoutListView is looked up when the button is clicked, so it only needs to exist
            // by then; setupWorkoutList runs after this method in initFragment.
            editorView.setAddDayClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    workoutListView.addWorkout();
                    CreatePlanEvents.clickPlusButton();
                }
            });
        }
    }

    private void setupToolbar() {
        // Filter for title symbols (add, close and save buttons)
        viewController.showFilter(ButtonMode.BOTH);

        viewController.getEditButtonContainer().setOnClickListener(this);
        viewController.getFilterCloseButton().setOnClickListener(this);
        viewController.getFilterConfirmButton().setOnClickListener(this);

        // A missing flag counts as create mode.
        if (arguments.containsKey("isPlanEditMode") && arguments.getBoolean("isPlanEditMode")) {
            viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.edit_plan, true));
        } else {
            viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.create_plan, true));
        }
    }

    /**
     * Changes in the workout list update the details view's add button, which needs editorView,
     * built only when a plan was loaded.
     */
    private void setupWorkoutList() {
        ViewGroup archiveEditPlanWorkouts = (ViewGroup) contentView.findViewById(R.id.archive_edit_plan__workouts);
        archiveEditPlanWorkouts.removeAllViews();
        workoutListView = new TrainingDayListView(trainingPlan, archiveEditPlanWorkouts);
        workoutListView.setListener(new TrainingDayListView.OnPlanChangedListener() {
            @Override
            public void onPlanChanged(TrainingPlan plan) {
                editorView.updateAddButton();
            }
        });
    }

    /**
     * Plan transactions are cleared only when arguments exist, but image transactions are always
     * cleared.
     */
    private void discardChanges(boolean leave) {
        if (arguments != null) {
            clearTransactionsSince(arguments.getLong("createFragmentTimestamp"));
        }

        planBusiness.clearAllImageTransactions();

        if (leave) {
            AppContextHolder.getActivity().goBack();
        }
    }

    /**
     * saveDraft runs before hasTransactions is checked. With transactions, the dialog either
     * applies them or discards and always leaves, even when leave is false; without any,
     * discarding follows leave.
     */
    private void confirmExit(final boolean leave) {

        saveDraft();

        if (planBusiness.hasTransactions()) {

            Action confirmAction = new Action() {
                @Override
                public void perform() {
                    applyChanges(leave);
                }
            };

            Action discardAction = new Action() {
                @Override
                public void perform() {
                    discardChanges(true);
                }
            };
            new SaveChangesDialog(getActivity(), confirmAction, discardAction).show();

        } else {
            discardChanges(leave);
        }
    }

    /**
     * applyTransactions runs the callback afterwards. Only when leaving does it clear transactions
     * since creation, record an ARCHIVE_PLAN behaviour event and go back; with leave false the
     * callback does nothing.
     */
    private void applyChanges(final boolean leave) {
        Action action = new Action() {
            @Override
            public void perform() {
                if (leave && arguments != null) {
                    long timestamp = arguments.getLong("createFragmentTimestamp");
                    clearTransactionsSince(timestamp);

                    RatingPreferences.getInstance().addEvent(new BehaviorEvent(BehaviorType.ARCHIVE_PLAN));
                    AppContextHolder.getActivity().goBack();
                }
            }
        };
        planBusiness.applyTransactions(trainingPlan, action);
    }

    /**
     * Logs the cancel and then follows the same exit path as back, asking only when there is
     * something to lose.
     */
    private void onCancelClicked() {
        CreatePlanEvents.clickPlanCancel();
        confirmExit(true);
    }

    /**
     * Saves without the dialog and leaves once applying completes.
     */
    private void onSaveClicked() {
        CreatePlanEvents.clickGetUserImages();
        applyChanges(true);
    }

    /**
     * Does nothing until rebuildPlanView has created editorView.
     */
    private void saveDraft() {
        if (editorView != null) {
            editorView.onResumeView();
        }
    }


    @Override
    public void refreshContent() {
        ScreenEvents.logCreatePlan();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The id is written back so a recreated fragment reloads the same plan instead of creating
        // another one.
        saveDraft();

        if (trainingPlan != null)
            arguments.putInt("trainingPlanId", trainingPlan.getId());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delivers a result that arrived while paused; rebuildPlanView takes it instead if it runs
        // first with the flag set.
        if (pendingResult) {
            pendingResult = false;
            editorView.onImagePicked(resultCode, resultData);
        }
    }

    /**
     * pendingResult, resultCode and resultData hold one image result until it is delivered; a
     * newer result overwrites an undelivered one.
     */
    private boolean pendingResult = false;
    private Intent resultData;
    private int resultCode;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 3819 is buffered; every other request goes to the superclass.
        if (requestCode == 3819) {
            pendingResult = true;
            this.resultCode = resultCode;
            this.resultData = data;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back behaves like cancel but without the click analytics.
     */
    @Override
    public void onBackPressed() {
        confirmExit(true);
    }

    /**
     * Deletes temporary data and clears the transactions by the given timestamp.
     */
    public void clearTransactionsSince(final long timestamp) {
        planBusiness.deleteTemporary();
        planBusiness.clearTransactionsByMinTime(timestamp);
    }

    /**
     * Without a plan id a new plan is created along with a first workout and its transaction. The
     * toolbar, plan view and workout list are then built in that order, since the workout list
     * listener uses editorView.
     */
    @Override
    protected void initFragment() {
        planBusiness = new CreatePlanBusiness();
        BaseDao<TrainingPlan> trainingPlanDao = new TrainingPlanRepository();
        if (arguments.containsKey("trainingPlanId")) {
            trainingPlan = trainingPlanDao.getById(arguments.getInt("trainingPlanId"));
        } else {
            trainingPlan = planBusiness.createTrainingPlan();
            planBusiness.createNewWorkoutAndTransaction(trainingPlan);

        }

        setupToolbar();
        rebuildPlanView();
        setupWorkoutList();
    }

    /**
     * Both recognised buttons log a click before acting; other ids are only logged.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.global_titlebar__filter_close:
                ClickEvents.clickButton("PlanArchive", "CancelChanges");
                onCancelClicked();
                break;
            case R.id.global_titlebar__filter_confirm:
                ClickEvents.clickButton("PlanArchive", "SavePlan");
                onSaveClicked();
                break;

            default:
                TrackingLogger.logUntagged(PlanEditorFragment.class.getName() + " : Unhandled click event: " + v.getId());
                // No valid button clicked
                break;
        }
    }
}
