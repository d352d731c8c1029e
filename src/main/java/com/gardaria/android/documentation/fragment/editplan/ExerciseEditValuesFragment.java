/*
 * Lets the user enter the sets, break time and comment for an exercise being added to a plan or
 * exchanged within it. newInstance turns the builder's StoredExercise into a temporary Exercise
 * with no sets, creates an ExerciseContainer for it in the target training container and stores
 * both in the builder. initFragment reads the target plan's category and, only when that plan
 * exists, builds the input fields over a template set, the comment view, the break timer and the
 * set rows. The add button appends copies of the template set; confirm saves transactions through
 * PlanTransactionBusiness and navigates back, while close and back either discard the container or
 * ask through SaveChangesDialog.
 */
package com.gardaria.android.documentation.fragment.editplan;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.CreatePlanEvents;
import com.gardaria.android.analytics.PlanEditEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.coachmarks.CoachmarkGate;
import com.gardaria.android.coachmarks.CoachmarkOverlay;
import com.gardaria.android.coachmarks.screens.AddSaveCoachmarks;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.callback.Action;
import com.gardaria.android.dialog.AttentionDialog;
import com.gardaria.android.dialog.SaveChangesDialog;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.StoredExercise;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.dao.ExerciseRepository;
import com.gardaria.android.core.model.dao.ExerciseSetBusiness;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.filter.InputSection;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.filter.TrackingType;
import com.gardaria.android.core.model.filter.TrainingGroup;
import com.gardaria.android.core.model.filter.TrainingUnit;
import com.gardaria.android.core.model.transactions.AbstractPlanTransactionBuilder;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.core.model.transactions.ExerciseTransactionBuilder;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.creation.fragment.ExerciseListFragment;
import com.gardaria.android.documentation.fragment.DocumentationExerciseListFragment;
import com.gardaria.android.documentation.model.dao.PlanTransactionBusiness;
import com.gardaria.android.documentation.training.input.DurationInputView;
import com.gardaria.android.documentation.training.input.InputField;
import com.gardaria.android.documentation.training.input.InputFieldFactory;
import com.gardaria.android.documentation.training.input.RepetitionInputView;
import com.gardaria.android.documentation.training.input.WeightInputView;
import com.gardaria.android.documentation.training.usercomment.ExerciseUserCommentView;
import com.gardaria.android.util.DateUtil;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.FormatUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;

public class ExerciseEditValuesFragment extends AbstractPlanEditSelectionFragment<ScrollView> implements View.OnClickListener {

    /**
     * Carries only the break time between sets and is not one of the exercise's sets; a duration
     * of -1 means no break, and setBreakTimerEnabled(false) resets it to that.
     */
    private ExerciseSet breakTimeSet;
    private ArrayList<InputField> inputFields;
    private DurationInputView breakTimerView;
    /**
     * Holds the values typed into the input fields; addSet copies it into each new set. It is
     * created once with -1 for repetitions, weight and duration.
     */
    private ExerciseSet templateSet;
    private View addSetButton;
    /**
     * Taken from the target plan in initFragment and null if that plan is not found; it picks the
     * analytics event, the close behaviour and the screen navigateBack opens.
     */
    private PlanStatus categoryType;
    private Exercise exercise;
    /**
     * Null when its construction failed, so handleClose checks it before reading the comment.
     */
    private ExerciseUserCommentView commentView;
    private PlanTransactionBusiness transactionFactory;
    /**
     * Non-null only while the coachmark overlay is shown; cleared on dismissal so showCoachmarks
     * can show it again.
     */
    private CoachmarkOverlay coachmark;

    private void saveExercise() {

        //report button click
        if (this.categoryType != null) {
            if (this.categoryType.equals(PlanStatus.ACTIVE)) {
                PlanEditEvents.logPlanEditUserImagesClick();
            } else if (this.categoryType.equals(PlanStatus.ARCHIVE) || this.categoryType.equals(PlanStatus.CREATE)) {
                CreatePlanEvents.clickExerciseUserImages();
            }
        }

        // An exercise with no sets is not saved: the AttentionDialog is shown and the screen stays
        // open.
        if (exercise.getSets().size() == 0) {
            new AttentionDialog(getActivity()).show();
        } else {
            // Runs before the transactions are created, so the container in the builder already
            // carries the rest period.
            saveRestPeriod();
            ArrayList<EditPlanTransaction> transactions = transactionFactory.createExerciseTransactions(transactionBuilder);
            transactionFactory.createOrUpdateTransactions(transactions);
            // Any origin other than ADD is logged as an exchange, which reads the first exercise
            // of the second container.
            if (transactionBuilder.getTransactionOrigin() == AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.ADD) {
                if (this.categoryType != null) {
                    if (this.categoryType.equals(PlanStatus.ACTIVE)) {
                        PlanEditEvents.addExerciseConfirm(exercise);
                    } else {
                        CreatePlanEvents.addExerciseConfirm(exercise);
                    }
                }
            } else {
                PlanEditEvents.exchangeExerciseConfirm(exercise, transactionBuilder.getSecondExerciseContainer().getExercises().get(0));
            }
            navigateBack();
        }
    }


    private void setupBreakTimer() {
        LinearLayout breakTimerContainer = (LinearLayout) contentView.findViewById(R.id.edit_plan_edit_exercise__breaktime_input_container);
        breakTimerView = new DurationInputView(null, breakTimerContainer, breakTimeSet, TrainingUnit.BREAK_TIMER, categoryType);
        breakTimerContainer.removeAllViews();
        breakTimerContainer.addView(breakTimerView.getView());

        // The width of addSetButton is only known after layout, so the container is resized to it
        // in this callback; addSetButton must be set before this method runs, as initFragment
        // does.
        breakTimerView.getView().getViewTreeObserver().addOnGlobalLayoutListener(
                new GlobalLayoutListener(breakTimerView.getView()) {

                    @Override
                    public void onLayoutReady() {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(breakTimerContainer.getLayoutParams());
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        params.width = addSetButton.getWidth();
                        breakTimerContainer.setLayoutParams(params);
                        breakTimerView.getView().setLayoutParams(params);
                    }
                });

        // Only a positive restored duration starts enabled; refreshSets then re-evaluates this
        // from the set count, so with 90 seconds restored but one set the timer ends disabled and
        // the duration becomes -1.
        setBreakTimerEnabled(breakTimeSet.getDuration().intValue() > 0);

        TextView inputLabel = (TextView) breakTimerView.getView().findViewById(R.id.inputview_values_title);
        inputLabel.setText(TranslationUtil.getString(R.string.breaktime_between_sets) + " " + TranslationUtil.getString(R.string.hours_minutes_seconds));
    }

    private void setupInputFields() {

        LinearLayout inputFieldContainer = (LinearLayout) contentView.findViewById(R.id.edit_plan_edit_exercise__inputfield_container);
        // Cleared first so that a repeated initFragment does not stack fields.
        inputFieldContainer.removeAllViews();
        InputFieldFactory fieldFactory = new InputFieldFactory();
        // The fields edit templateSet, and their order sets the order of values in describeSet.
        inputFields = fieldFactory.buildInputs(null, inputFieldContainer, templateSet, categoryType);
        for (InputField field : inputFields) {
            inputFieldContainer.addView(field.getView());
        }
    }

    private void setupComment() {
        LinearLayout commentContainer = (LinearLayout) contentView.findViewById(R.id.edit_plan_edit_exercise__commentcontainer);
        commentContainer.removeAllViews();
        try {
            // If construction throws, no comment field is shown and commentView is left null.
            commentView = new ExerciseUserCommentView(exercise.getExerciseContainer(), categoryType, InputSection.EDIT);
            commentContainer.addView(commentView.getView());
        } catch (Exception ex) {
            // silent catch
            commentView = null;
        }
    }

    private void dismissCoachmark() {
        if (coachmark != null) {
            coachmark.dismiss();
            coachmark = null;
        }
    }

    /**
     * Rebuilds the whole set list from the exercise's sets each time; rows are numbered from i +
     * 1, and deleting a row removes the set and calls this again.
     */
    private void refreshSets() {
        LinearLayout setContainer = (LinearLayout) contentView.findViewById(R.id.edit_plan_edit_exercise__set_container);
        setContainer.removeAllViews();
        if (exercise == null)
            return;
        for (int i = 0; i < exercise.getSets().size(); i++) {
            final ExerciseSet set = exercise.getSets().get(i);
            RelativeLayout setRow = inflateViewAs(R.layout.edit_plan_edit_exercise_set_row, setContainer, RelativeLayout.class);
            TextView setNumberLabel = (TextView) setRow.findViewById(R.id.edit_plan_edit_exercise_set_row__setnumber);
            setNumberLabel.setText(FormatUtil.padTwoDigits(i + 1));
            TextView setValuesLabel = (TextView) setRow.findViewById(R.id.edit_plan_edit_exercise_set_row__setinfo);
            setValuesLabel.setText(describeSet(set));
            setContainer.addView(setRow);
            setRow.findViewById(R.id.edit_plan_edit_exercise_set_row__delete).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteSet(set);
                    refreshSets();
                }
            });
        }
        // The break timer needs at least two sets; with zero or one set it is disabled, which also
        // sets its duration to -1.
        setBreakTimerEnabled(exercise.getSets().size() > 1);
    }

    private void showCoachmarks() {
        CoachmarkGate gate = new CoachmarkGate();
        // Shown only when no overlay is up and the gate allows it for this fixed key; the overlay
        // points at the confirm button and the add-set button.
        if (coachmark == null && gate.isEnabledFor("coachmarks_screen_shown:com.gardaria.android.coachmarks.a.a.a")) {
            AddSaveCoachmarks coachmarks = new AddSaveCoachmarks();
            coachmarks.setListener(new CoachmarkOverlay.Listener() {

                @Override
                public void onDismissed() {
                    coachmark = null;
                }
            });
            coachmarks.showSaveCoachmark(viewController.getFilterConfirmButton());
            coachmarks.showAddCoachmark(addSetButton);
            coachmarks.show();
            coachmark = coachmarks;
        }
    }

    private void saveExerciseContainer() {
        // Hands the builder's container to deleteContainer with true; handleClose calls this on
        // every path that does not save.
        new ExerciseContainerBusiness().deleteContainer(transactionBuilder.getExerciseContainer(), true);
    }

    /**
     * Reverses the hiding done by AlternativeExerciseSelectionFragment and routes both buttons to
     * onClick.
     */
    private void showBottomButtons() {
        viewController.getFilterConfirmButton().setVisibility(View.VISIBLE);
        viewController.getFilterConfirmButton().setClickable(true);
        viewController.getFilterCloseButton().setVisibility(View.VISIBLE);
        viewController.getFilterCloseButton().setClickable(true);
        viewController.getFilterCloseButton().setOnClickListener(this);
        viewController.getFilterConfirmButton().setOnClickListener(this);
        viewController.showFilterBoth();
    }

    /**
     * A change counts when there is at least one set, a non-empty comment or a positive break
     * time. For example, an ACTIVE plan with one set opens SaveChangesDialog, while the same state
     * in a CREATE or ARCHIVE plan is discarded without asking.
     */
    private void handleClose(boolean triggeredFromBack) {

        //report close button click
        if (this.categoryType != null) {
            if (this.categoryType.equals(PlanStatus.CREATE) || this.categoryType.equals(PlanStatus.ARCHIVE)) {
                CreatePlanEvents.clickExerciseCancel();
            } else if (this.categoryType.equals(PlanStatus.ACTIVE)) {
                PlanEditEvents.logPlanEditCancelClick();
            }
        }


        boolean changed = exercise != null && exercise.getSets().size() > 0;
        if (commentView != null && commentView.getCommentText().length() > 0)
            changed = true;
        if (breakTimeSet.getDuration() > 0)
            changed = true;

        // CREATE and ARCHIVE plans discard the container whatever was changed; from the close
        // button the screen then switches to ExerciseSelectionFragment.
        if (categoryType == PlanStatus.CREATE || categoryType == PlanStatus.ARCHIVE) {
            saveExerciseContainer();
            if (!triggeredFromBack)
                AppContextHolder.getActivity().showFragmentClass(ExerciseSelectionFragment.class);
        } else if (changed) {
            Action save = new Action() {

                @Override
                public void perform() {
                    saveExercise();
                }
            };
            Action dontSave = new Action() {

                @Override
                public void perform() {
                    // For an exchange, the cancellation is logged with both containers before the
                    // new container is discarded.
                    if (transactionBuilder.getTransactionOrigin() == AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.EXCHANGE) {
                        PlanEditEvents.cancelExchangeExercise(transactionBuilder.getExerciseContainer(), transactionBuilder.getSecondExerciseContainer());
                    }
                    saveExerciseContainer();
                    AppContextHolder.getActivity().executePendingFragments();
                }
            };
            new SaveChangesDialog(getActivity(), save, dontSave).show();
        } else {
            saveExerciseContainer();
            // When called from onBackPressed, no further navigation is started here.
            if (!triggeredFromBack)
                AppContextHolder.getActivity().executePendingFragments();
        }

    }

    /**
     * A disabled or unset break time (-1) leaves the container's rest period unchanged; a positive
     * one is written to the container and getCompletionRatio is then called on it.
     */
    private void saveRestPeriod() {
        int restPeriod = breakTimeSet.getDuration();
        if (restPeriod > 0) {
            ExerciseContainer con = transactionBuilder.getExerciseContainer();
            con.setRestPeriod(restPeriod);
            new ExerciseContainerBusiness().getCompletionRatio(con);
        }
    }

    private void addSet() {
        if (exercise != null) {
            ArrayList<ExerciseSet> sets = exercise.getSets();
            ExerciseSetBusiness setBusiness = new ExerciseSetBusiness();

            // The copy is made from templateSet and its values are then set again explicitly; it
            // is marked temporary with no original set.
            ExerciseSet newSet = setBusiness.duplicateSet(templateSet, exercise);
            newSet.setTemporary(true);
            newSet.setOriginalSet(null);
            newSet.setRepetitions(templateSet.getRepetitions());
            newSet.setWeight(templateSet.getWeight());
            newSet.setDuration(templateSet.getDuration());
            // Position is the count before adding, so with two sets the new one gets position 2.
            newSet.setPosition(sets.size());
            newSet.setExercise(exercise);
            sets.add(newSet);
            exercise.setSets(sets);
            ExerciseManager exerciseManager = new ExerciseManager();
            // The exercise is written through ExerciseManager with true after each added set.
            exerciseManager.updateExercise(exercise, true);
        }
    }

    private void navigateBack() {
        // ACTIVE plans, and a null category, return to DocumentationExerciseListFragment; CREATE
        // and ARCHIVE return to ExerciseListFragment.
        if (categoryType != PlanStatus.CREATE && categoryType != PlanStatus.ARCHIVE) {
            AppContextHolder.getActivity().showFragmentClass(DocumentationExerciseListFragment.class);
        } else {
            AppContextHolder.getActivity().showFragmentClass(ExerciseListFragment.class);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // -1 is stored when there is no positive break time; initFragment only restores values
        // above zero.
        if (breakTimeSet != null && breakTimeSet.getDuration() > 0) {
            arguments.putInt("arg_editvalues_breaktimer", breakTimeSet.getDuration());
        } else {
            arguments.putInt("arg_editvalues_breaktimer", -1);
        }
        DeviceUtil.hideKeyboard();
        dismissCoachmark();
    }

    public void setBreakTimerEnabled(boolean enabled) {
        LinearLayout root = breakTimerView.getView();
        breakTimerView.setTouchEnabled(enabled);
        // Enabling only recolours the label and allows touch; it does not restore a duration, so a
        // cleared break time stays -1.
        if (enabled) {
            TextView label = ((TextView) root.findViewById(R.id.inputview_values_title));
            label.setTextColor(root.getContext().getResources().getColor(R.color.loox_blue));
        } else {
            // a disabled break timer clears its stored duration
            breakTimeSet.setDuration(-1);
            breakTimerView.setupColorAnimator();
            TextView label = ((TextView) root.findViewById(R.id.inputview_values_title));
            label.setTextColor(root.getContext().getResources().getColor(R.color.loox_grey_dark));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The new row is drawn by refreshSets right after addSet, which also re-evaluates the
        // break timer.
        case R.id.edit_plan_edit_exercise__add_set_button:
            addSet();
            refreshSets();
            DeviceUtil.hideKeyboard();
            break;
        case R.id.global_titlebar__filter_confirm:
            saveExercise();
            break;
        case R.id.global_titlebar__filter_close:
            handleClose(false);
            break;
        }
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        showBottomButtons();
        transactionFactory = new PlanTransactionBusiness();
        // Reads the Exercise that newInstance stored in the builder; it may be null, which the
        // title code and refreshSets check.
        exercise = (Exercise) transactionBuilder.getExercise(Exercise.class);
        TextView exerciseTitle = (TextView) contentView.findViewById(R.id.edit_plan_edit_exercise__title);
        if (exerciseTitle != null && exercise != null) {
            exerciseTitle.setText(exercise.getTitle());
        }
        TrainingPlanRepository repo = new TrainingPlanRepository();
        TrainingPlan p = repo.getById(transactionBuilder.getTargetPlanId());
        // Without the target plan, only the bottom buttons and the exercise title are set up.
        if (p != null) {
            categoryType = p.getCategoryTypeEnum();
            // templateSet is only created when missing, so values already typed survive a
            // re-initialisation of the same instance.
            if (templateSet == null) {
                templateSet = new ExerciseSet();
                templateSet.setRepetitions(-1);
                templateSet.setWeight(-1f);
                templateSet.setDuration(-1);
                templateSet.setExercise(exercise);
            }

            addSetButton = contentView.findViewById(R.id.edit_plan_edit_exercise__add_set_button);
            addSetButton.setOnClickListener(this);
            setupInputFields();
            viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.plan_edit_edit_exercise, true));

            setupComment();
            // The value is -1 from newInstance or from onPause without a break; only a positive
            // value is copied into the new breakTimeSet.
            Integer breakTimer = arguments.getInt("arg_editvalues_breaktimer");
            breakTimeSet = new ExerciseSet();
            // breakTimeSet gets its own empty Exercise, keeping it apart from the edited exercise.
            breakTimeSet.setExercise(new Exercise());
            if (breakTimer > 0)
                breakTimeSet.setDuration(breakTimer);
            setupBreakTimer();

            // Called after setupBreakTimer because refreshSets enables or disables the timer view
            // that method creates.
            refreshSets();
            showCoachmarks();
        }
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logPlanEditAddExercise();
    }

    private void deleteSet(ExerciseSet set) {
        // The break timer is re-evaluated here and again by the refreshSets call that follows in
        // the row's delete listener.
        new ExerciseManager().removeSet(exercise, set);
        setBreakTimerEnabled(exercise.getSets().size() > 1);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismissCoachmark();
        // true keeps handleClose from starting navigation on the paths that do not ask the user.
        handleClose(true);
    }

    public static ExerciseEditValuesFragment newInstance(ExerciseTransactionBuilder builder) {

        // The builder must hold a StoredExercise here, such as the one
        // AlternativeExerciseSelectionFragment sets; it is converted and copied without a
        // container, then marked as added by the user.
        Exercise exercise = new ExerciseRepository().toExercise((StoredExercise) builder.getExercise(StoredExercise.class));
        ExerciseManager exManager = new ExerciseManager();
        Exercise selectedExercise = exManager.copyExercise(exercise, (ExerciseContainer) null);
        selectedExercise.setIsAddedByUser(true);

        // The display type follows the training group: WEIGHT_TRAINING tracks weight and
        // repetitions, all others track duration.
        if (selectedExercise.getTrainingGroup() == TrainingGroup.WEIGHT_TRAINING) {
            selectedExercise.setDisplayType(TrackingType.WEIGHT_AND_REPETITION);
        } else {
            selectedExercise.setDisplayType(TrackingType.DURATION);
        }
        // isUseAdditionalWeight has three states: -1 keeps the type chosen above, 1 turns on
        // additional weight with TrackingType.ALL, and any other value, such as 0, turns it off
        // with REPETITION_AND_DURATION.
        if (builder.isUseAdditionalWeight() > -1) {
            if (builder.isUseAdditionalWeight() == 1) {
                selectedExercise.setUseAdditionalWeight(true);
                selectedExercise.setDisplayType(TrackingType.ALL);
            } else {
                selectedExercise.setUseAdditionalWeight(false);
                selectedExercise.setDisplayType(TrackingType.REPETITION_AND_DURATION);
            }
        }
        selectedExercise.setOriginalExercise(null);
        // The copy starts with no sets and position 0, so saveExercise refuses it until a set is
        // added.
        selectedExercise.setSets(new ArrayList<ExerciseSet>());
        selectedExercise.setPosition(0);

        exManager.markTemporary(selectedExercise);

        ExerciseContainerBusiness eeBusiness = new ExerciseContainerBusiness();
        TrainingContainer targetContainer = builder.getTargetTrainingContainer();
        ExerciseContainer container = eeBusiness.createContainerFor(selectedExercise, targetContainer);

        // Set insert position accordingly to the current position in the plan
        if (builder.getTargetWeekNumber() != -1) {
            container.setPosition(new PlanTransactionBusiness().computeInsertPosition(builder));
        }
        // The builder now holds the new container and the temporary Exercise, which initFragment
        // and the save and close paths read.
        builder.setExerciseContainer(container);
        builder.setExercise(selectedExercise);

        ExerciseEditValuesFragment f = new ExerciseEditValuesFragment();
        Bundle b = new Bundle();
        b.putParcelable("transaction_builder", builder);
        // -1 means no saved break time, so initFragment does not set a duration.
        b.putInt("arg_editvalues_breaktimer", -1);
        f.setArguments(b);
        return f;
    }

    @Override
    public ScrollView onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflateView(R.layout.edit_plan_edit_exercise, container);
        return contentView;
    }


    /**
     * Joins one value per input field with " | ", in inputFields order; non-positive repetitions
     * and weight show as 0, and a non-positive duration shows as 00:00:00. For example, a
     * repetition field then a weight field, with 12 repetitions and weight -1, give 12 and the
     * short repetitions label, then " | ", then 0 and the short kilos label.
     */
    private String describeSet(ExerciseSet set) {
        String out = "";
        for (InputField f : inputFields) {
            if (!out.isEmpty())
                out += " | ";
            if (f instanceof RepetitionInputView) {
                if (set.getRepetitions() > 0) {
                    out += set.getRepetitions();
                } else {
                    out += "0";
                }
                out += " " + TranslationUtil.getStringMaybeUpper(R.string.short_repetitions, true);
            } else if (f instanceof WeightInputView) {
                if (set.getWeight() > 0) {
                    out += set.getWeight();
                } else {
                    out += "0";
                }
                out += " " + TranslationUtil.getStringMaybeUpper(R.string.short_kilos, true);
            } else if (f instanceof DurationInputView) {
                if (set.getDuration() > 0) {
                    out += DateUtil.formatSeconds(set.getDuration());
                } else {
                    out += "00:00:00";
                }
            }
        }
        return out;
    }
}
