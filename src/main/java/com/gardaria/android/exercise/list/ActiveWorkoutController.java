/*
 * Builds and drives the exercise list for one workout day, switching it between a read-only view
 * with a finish footer and an edit view with a workout-name input. The constructor checks the day,
 * builds the header, footer and separator views, then calls populate. populate rebuilds the rows
 * from the day's sorted training containers, overlays the pending plan transactions and installs a
 * new adapter and click handler. Edits are held as transactions: exercise changes in planBusiness
 * and title changes in createPlanBusiness. confirmExit and onDoneClicked either return to
 * read-only or go through showSaveDialog, whose actions apply the transactions and pass
 * finishWorkout as the follow-up. The instance registers with EventBus when built, and detach
 * unregisters it.
 */
package com.gardaria.android.exercise.list;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.AnalysisEvents;
import com.gardaria.android.analytics.PlanEditEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.analytics.WorkoutEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.callback.Action;
import com.gardaria.android.dialog.SaveChangesDialog;
import com.gardaria.android.dialog.SaveWorkoutDialog;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.f.event.ModelEvent;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.dao.TrainingContainerRepository;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.element.CustomClearableEditTextContainer;
import com.gardaria.android.core.view.element.CustomTextButton;
import com.gardaria.android.core.view.element.GlobalLayoutListener;
import com.gardaria.android.creation.model.CreatePlanBusiness;
import com.gardaria.android.documentation.model.dao.PlanTransactionBusiness;
import com.gardaria.android.documentation.training.DocumentationInputFragment;
import com.gardaria.android.items.PlaceholderItem;
import com.gardaria.android.exercise.list.event.ExpandEvent;
import com.gardaria.android.exercise.list.event.ShowDetailsEvent;
import com.gardaria.android.exercise.list.item.ExerciseItemFactory;
import com.gardaria.android.exercise.list.item.ExerciseRowView;
import com.gardaria.android.exercise.list.item.RowView;
import com.gardaria.android.exercise.list.item.TrainingTitleRow;
import com.gardaria.android.rating.BehaviorEvent;
import com.gardaria.android.rating.BehaviorType;
import com.gardaria.android.rating.RatingPreferences;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.FormatUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.List;

public class ActiveWorkoutController extends BaseWidget<LinearLayout> {

    private CustomTextButton finishButton;

    private View footerView;
    private ArrayList<RowView> items;
    private ExerciseListView listView;
    private InfoHeaderController infoHeader;
    private TrainingPlan plan;
    private TrainingDay day;
    private View separatorView;
    /**
     * Two-slot scroll store. Only slot 1 is read, by populate's setSelection, and nothing in this
     * class writes either slot after the constructor zeroes them, so each rebuild selects row 0.
     */
    private int[] scrollPositions;
    private LinearLayout headerLayout;
    private TextView titleView;
    /**
     * Set only after EventBus registration, so detach unregisters at most once per instance.
     */
    private boolean initialized = false;

    private CreatePlanBusiness createPlanBusiness;
    private PlanTransactionBusiness planBusiness;

    public ActiveWorkoutController(TrainingDay day, boolean editMode) {
        super();

        // A null day, or one whose training container list is null, is rejected before any view is
        // built, because populate iterates that list.
        if (!isValid(day)) {
            throw new ValidationException(
                    "Could not build active workout list for an invalid TrainingDay " + day);
        }

        plan = day.getTrainingPlan();
        scrollPositions = new int[2];
        scrollPositions[0] = 0;
        scrollPositions[1] = 0;

        this.createPlanBusiness = new CreatePlanBusiness();
        this.planBusiness = new PlanTransactionBusiness();
        // Outside edit mode, leftover transactions are dropped so that the list starts from the
        // stored plan. In edit mode they are kept, and populate overlays them on the rows.
        if (!editMode) {
            planBusiness.clearTransactions();
        }

        this.day = day;
        view = inflateView(R.layout.docu_exercise_list_container_active, null);
        listView = new ExerciseListView(context);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.addView(listView);

        // These setup calls must run before populate, which adds headerLayout and footerView to
        // the list and uses separatorView.
        setupHeader();
        setupFinishButton();

        setupSeparator();

        populate(editMode);

        if (editMode) {
            enableEditing();
        }

        // Registered only once the list is fully populated; initialized then lets detach undo
        // this.
        EventBus.register(this);
        initialized = true;
    }


    /**
     * Logs the problem and returns false when the day is null or its container list is null. An
     * empty container list passes.
     */
    private boolean isValid(TrainingDay day) {
        if (day == null) {
            TrackingLogger
                    .logMessage(Log.ERROR, "ActiveWorkoutController.isValid(TrainingDay)",
                                "The given workout is null.");
            return false;
        } else if (day.getTrainingContainer() == null) {
            TrackingLogger
                    .logMessage(Log.ERROR, "ActiveWorkoutController.isValid(TrainingDay)",
                                "The given workout has no valid training container.");
            return false;
        }
        return true;
    }

    /**
     * Fills the workout-name input, then records later edits of it as a WORKOUT_META transaction
     * in createPlanBusiness. It runs from showWorkoutNameHeader, so each edit-mode populate calls
     * it again.
     */
    private void bindWorkoutName() {
        if (day != null) {
            CustomClearableEditTextContainer titleContainer = (CustomClearableEditTextContainer) view
                    .findViewById(R.id.edit_plan_added_exercise_list_container__workout_name_input);
            titleView = titleContainer.getTextView();
            titleView.setVisibility(View.VISIBLE);

            String title = day.getTitle();

            // a pending title change overrides the stored title
            for (EditPlanTransaction transaction : createPlanBusiness.getTransactions()) {
                // Only the first WORKOUT_META transaction that targets this day's id is used,
                // because of the break.
                if (transaction.getTransactionType().equals(EditPlanTransaction.TYPE.WORKOUT_META)
                        && transaction.getTargetWorkoutId() == day.getId()) {
                    title = transaction.getTitle();
                    break;
                }
            }

            titleView.setText(title);
            // The watcher keeps passing this same transaction object to createOrUpdateTransaction,
            // only changing its title.
            final EditPlanTransaction workoutMeta = new EditPlanTransaction(EditPlanTransaction.TYPE.WORKOUT_META);
            workoutMeta.setTargetWorkoutId(day.getId());

            titleView.addTextChangedListener(new FormatUtil.SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String newTitle = s.toString();

                    // A title is recorded only when it is 1 to 64 characters long and either
                    // differs from the stored day title or the transaction already holds an empty
                    // title. For example, with a stored title of Legs, typing Legs2 records Legs2;
                    // clearing the field and typing Legs again records nothing, so the transaction
                    // keeps Legs2.
                    if (!newTitle.isEmpty() && newTitle.length() <= 64 && (
                            ((workoutMeta.getTitle() != null && workoutMeta.getTitle().isEmpty()) || !newTitle.equals(day.getTitle())))) {
                        workoutMeta.setTitle(s.toString());
                        createPlanBusiness.createOrUpdateTransaction(workoutMeta);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds items and a new adapter from scratch. editMode decides whether empty containers get
     * a title row, which header shows, whether the finish footer is present and whether the
     * separator is appended as the last row.
     */
    private void populate(boolean editMode) {

        items = new ArrayList<>();
        ExerciseItemFactory factory = new ExerciseItemFactory();

        TrainingContainerRepository containerBusiness = new TrainingContainerRepository();
        ArrayList<TrainingContainer> containers = day.getTrainingContainer();
        containerBusiness.sortByPosition(containers);
        int counter = 0;
        int containerCount = 0;

        for (int idx = 0; idx < containers.size(); idx++) {
            TrainingContainer container = containers.get(idx);

            // Outside edit mode, containers without exercises are skipped entirely, so the
            // read-only list has no empty sections.
            if (editMode || container.getExerciseContainer().size() > 0) {
                BaseWidget<RelativeLayout> containerTitle = new TrainingTitleRow(container, PlanStatus.ACTIVE);

                View titleView = containerTitle.getView();
                // title rows share the list with the exercise rows
                ((ArrayList) items).add(containerTitle);

                // The tag uses the container's index in the sorted list, e.g. training_container_0
                // for the first container.
                titleView.setContentDescription("training_container_" + idx);

                ExerciseContainerBusiness business = new ExerciseContainerBusiness();
                ArrayList<ExerciseContainer> exercises = container.getExerciseContainer();
                business.sortContainers(exercises);
                int size = exercises.size();
                for (int i = 0; i < size; i++) {
                    // Both counters count every exercise, including those for which the factory
                    // returns null. counter numbers the exercises across the whole day from 1, and
                    // containerCount is only tested for zero below. The third factory argument is
                    // idx + i, e.g. 3 for the second exercise of container 2.
                    counter++;
                    containerCount++;

                    ExerciseRowView item = factory.createItemWithTag(exercises.get(i), counter, idx + i);

                    if (item != null) {
                        item.setTrainingContainer(container);
                        items.add(item);
                    }
                }
            }
        }

        ArrayList<View> viewItems = new ArrayList<>();
        // Pending planBusiness transactions are overlaid onto the stored rows, and the returned
        // list replaces items. The view list is built from it afterwards, so rows and views stay
        // in the same order.
        items = planBusiness.prepareListWithPresentTransactions(items, planBusiness.getTransactions());
        listView.setAllListItems(items);

        for (RowView row : items) {
            viewItems.add(row.getView());
        }

        // The old adapter is removed first, so header and footer changes below happen while the
        // list has no adapter.
        if (listView.getAdapter() != null) {
            listView.setAdapter(null);
        }
        LinearLayout workoutLayout = (LinearLayout) view
                .findViewById(R.id.edit_plan_added_exercise_list_container__workout_name);
        if (editMode) {
            // In edit mode, the info header is taken out of the list and the workout-name input is
            // shown above it instead. Failures from the removal are ignored.
            if (listView.getHeaderViewsCount() > 0) {
                try {
                    showWorkoutNameHeader();
                    listView.removeHeaderView(headerLayout);
                } catch (Exception e) {
                    ;
                }
            }
        } else {
            // Read-only mode puts the info header back at the top of the list. headerLayout is
            // null for days that are already edited (see setupHeader), so those get no header.
            if (listView.getHeaderViewsCount() == 0 && headerLayout != null) {
                workoutLayout.setVisibility(View.GONE);
                listView.addHeaderView(headerLayout);
            }
        }

        // There are three cases. With no exercises at all, or in edit mode, there is no footer and
        // the separator is the last row; the name input shows only in edit mode. Read-only with
        // exercises gets the finish footer, no separator and a hidden name input.
        if (containerCount == 0) {
            if (editMode) {
                showWorkoutNameHeader();
            }
            removeFooter();

            addSeparator(viewItems);

        } else if (editMode) {
            showWorkoutNameHeader();
            removeFooter();

            addSeparator(viewItems);

        } else {
            ensureFooter();
            removeSeparator(viewItems);
            workoutLayout.setVisibility(View.GONE);
        }

        // The adapter holds viewItems only, so the separator is served as an ordinary row, while
        // header and footer are managed by the ListView itself.
        ExerciseListAdapter adapter = new ExerciseListAdapter(viewItems);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row is recognised by its view id. A tap logs the finish with the
                // day's completion percent and posts a PlaceholderItem on the bus.
                if (view.getId() == R.id.docu_exercise_list__finish_button_container) {
                    WorkoutEvents.clickFinishWorkout();
                    int percent = new TrainingDayManager().getCompletionPercent(day);
                    AnalysisEvents.logWorkoutFinish(percent);
                    EventBus.post(new PlaceholderItem());
                } else {
                    // In edit mode, tapping an exercise row swipes that row open instead of
                    // navigating.
                    if (listView.isEditable()) {
                        if (view.getTag() != null && view.getTag() instanceof ExerciseContainer) {
                            ExerciseContainer exercise = (ExerciseContainer) view.getTag();
                            ExerciseRowView row = findExerciseItem(exercise);
                            if (row != null) {
                                row.swipeOpen();
                            }
                        }
                    } else {
                        // In read-only mode, the tapped exercise opens the documentation input at
                        // its index among the day's exercise containers, e.g. page 2 for the third
                        // one. A row without a tag does nothing.
                        ExerciseContainer exercise = (ExerciseContainer) view.getTag();
                        if (exercise != null) {
                            TrainingDayManager manager = new TrainingDayManager();
                            List<ExerciseContainer> exercises = manager.getExerciseContainers(day);
                            int page = exercises.indexOf(exercise);

                            AppContextHolder.getActivity()
                                    .showFragment(DocumentationInputFragment.newInstance(day, page));
                        }

                    }
                }
            }
        });

        // Restores the position kept in scrollPositions[1], then tells the listener, if one is
        // set, once the list reports its layout as ready.
        listView.setSelection(scrollPositions[1]);
        listView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new GlobalLayoutListener(listView) {

                    @Override
                    public void onLayoutReady() {
                        if (listener != null) {
                            listener.onScrollSettled();
                        }
                    }
                });
    }

    /**
     * Linear search over items using equals. Returns the first exercise row whose container
     * matches, or null.
     */
    private ExerciseRowView findExerciseItem(ExerciseContainer exercise) {
        for(RowView row: items) {
            if(row instanceof ExerciseRowView) {
                ExerciseRowView exRow = (ExerciseRowView) row;
                if(exRow.getExerciseContainer().equals(exercise)) {
                    return exRow;
                }
            }
        }
        return null;
    }


    /**
     * Only days not yet edited get an info header. Otherwise headerLayout stays null, and populate
     * never adds a header.
     */
    private void setupHeader() {
        if (!day.isEdited()) {
            infoHeader = new InfoHeaderController(day, listView);
            headerLayout = infoHeader.getView();
        }
    }

    /**
     * A 0.5dp divider. It uses AbsListView.LayoutParams because the adapter serves it as a list
     * row.
     */
    private void setupSeparator() {
        separatorView = new View(context);
        separatorView.setLayoutParams(
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dpToPixels(0.5f)));
        separatorView.setBackgroundResource(R.color.loox_grey_dark);
    }

    private void setupFinishButton() {
        footerView = inflateView(R.layout.docu_exercise_list__footer_button, null);
        finishButton = (CustomTextButton) footerView.findViewById(R.id.docu_exercise_list_footer__button);
        // The button is made neither focusable nor clickable, so taps fall through to the list's
        // item click handler, which recognises the footer by its id.
        finishButton.setFocusable(false);
        finishButton.setFocusableInTouchMode(false);
        finishButton.setClickable(false);

        finishButton.setText(TranslationUtil.getStringMaybeUpper(R.string.analysis_exercise_finish_training, true));
        // For days not yet edited the button is hidden, but the footer row itself can still be
        // added.
        if (!day.isEdited()) {
            finishButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the active layout and the name input, binds the title, and gives the list LinearLayout
     * params so that it shares the container with the input.
     */
    private void showWorkoutNameHeader() {
        LinearLayout workoutLayout = (LinearLayout) view
                .findViewById(R.id.edit_plan_added_exercise_list_container__workout_name);
        LinearLayout activeLayout = (LinearLayout) view
                .findViewById(R.id.docu_exercise_list_container_active_layout);
        activeLayout.setVisibility(View.VISIBLE);
        bindWorkoutName();
        workoutLayout.setVisibility(View.VISIBLE);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds the footer at most once, and calls onUpdated even when the footer was already there.
     */
    private void ensureFooter() {
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
        onUpdated();
    }

    /**
     * Removes the footer when present and ignores any failure from the removal.
     */
    private void removeFooter() {
        if (listView.getFooterViewsCount() > 0) {
            try {
                listView.removeFooterView(footerView);
            } catch (Exception e) {
                ;
            }
        }
    }

    private void refreshInfoHeader() {
        if (infoHeader != null) {
            infoHeader.updateText();
        }
    }

    /**
     * Keeps at most one separator in the view list.
     */
    private void addSeparator(ArrayList<View> views) {
        if (!views.contains(separatorView)) {
            views.add(separatorView);
        }
    }

    private void removeSeparator(ArrayList<View> views) {
        if (views.contains(separatorView)) {
            try {
                views.remove(separatorView);
            } catch (Exception e) {
                ;
            }
        }
    }

    /**
     * Runs as the forward action of both save choices, after the transactions are applied. It
     * deletes every temporary exercise container, then rebuilds the list read-only and refreshes
     * the info header.
     */
    private void finishWorkout() {
        ExerciseContainerBusiness containerBusiness = new ExerciseContainerBusiness();

        ArrayList<ExerciseContainer> temporaryContainers = containerBusiness.loadTemporaryContainers();

        // Runs after the transactions are applied, so the temporary containers they used are no
        // longer needed for the list.
        containerBusiness.deleteEachContainer(temporaryContainers, true);

        EventBus.post(new ShowDetailsEvent());

        // setReadOnly hides the old rows and adds the footer. populate(false) then builds fresh
        // rows from the stored plan, and the customization type is posted for other listeners.
        setReadOnly();
        populate(false);
        postCustomizationType();
        onUpdated();
        refreshInfoHeader();
    }

    public ArrayList<RowView> getItems() {
        return items;
    }

    /**
     * Filters items down to exercise rows, keeping list order.
     */
    public ArrayList<ExerciseRowView> getExerciseItems() {
        ArrayList<ExerciseRowView> out = new ArrayList<>();
        for (RowView item : items) {
            if (item instanceof ExerciseRowView) {
                out.add((ExerciseRowView) item);
            }
        }
        return out;
    }

    /**
     * Returns the topmost visible exercise row, or null when there is none.
     */
    public ExerciseRowView getExerciseItem() {
        VisibleItemFinder<ExerciseRowView> exerciseFinder = new VisibleItemFinder<>();
        exerciseFinder.setItems(getExerciseItems());
        return exerciseFinder.findTopVisible();
    }

    public TrainingTitleRow getContainerItem() {
        VisibleItemFinder<TrainingTitleRow> containerFinder = new VisibleItemFinder<>();
        containerFinder.setItems(getContainerItems());
        return containerFinder.findTopVisible();
    }

    /**
     * Filters items down to container title rows, keeping list order.
     */
    public ArrayList<TrainingTitleRow> getContainerItems() {
        ArrayList<TrainingTitleRow> out = new ArrayList<>();
        for (RowView item : items) {
            if (item instanceof TrainingTitleRow) {
                out.add((TrainingTitleRow) item);
            }
        }
        return out;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Counts only planBusiness transactions.
     */
    public boolean hasTransactions() {
        return planBusiness.getTransactions().size() > 0;
    }

    public void refreshEditable() {
        populate(true);
        enableEditing();
    }

    /**
     * With pending transactions, SaveChangesDialog offers a choice. Saving opens the save dialog.
     * Discarding clears the transactions, rebuilds the list, deletes the temporary containers and
     * goes read-only. Without transactions the list simply goes back to read-only.
     */
    public void confirmExit() {
        if (hasTransactions()) {
            Action saveAction = new Action() {
                @Override
                public void perform() {
                    showSaveDialog();
                }
            };
            Action noSaveAction = new Action() {
                @Override
                public void perform() {
                    EventBus.post(new ExpandEvent(false));
                    // Transactions are cleared before populate so the rebuilt list shows only the
                    // stored plan. Every temporary exercise container is then deleted, as in
                    // finishWorkout.
                    planBusiness.clearTransactions();
                    populate(false);

                    ExerciseContainerBusiness containerBusiness = new ExerciseContainerBusiness();

                    ArrayList<ExerciseContainer> temporaryContainers = containerBusiness.loadTemporaryContainers();

                    containerBusiness.deleteEachContainer(temporaryContainers, true);

                    setReadOnly();

                    PlanEditEvents.cancelWorkoutChanges();

                    EventBus.post(new ShowDetailsEvent());
                }
            };

            SaveChangesDialog dialog = new SaveChangesDialog(AppContextHolder.getActivity(), saveAction, noSaveAction);
            dialog.show();

        } else {
            // Posts ExpandEvent(true) when there is nothing to save; the dialog paths post false.
            EventBus.post(new ExpandEvent(true));
            populate(false);
            setReadOnly();

            EventBus.post(new ShowDetailsEvent());
        }

    }

    /**
     * Turns on list editing and shows each row's edit controls.
     */
    private void enableEditing() {
        listView.setEditable(true);
        for (RowView item : items) {
            item.show();
        }
    }

    /**
     * Hides the keyboard, turns off editing and hides each row's edit controls. The footer is
     * added only if missing, and onUpdated runs only in that case.
     */
    public void setReadOnly() {

        DeviceUtil.hideKeyboard();
        listView.setEditable(false);
        for (RowView item : items) {
            item.hide();
        }

        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
            onUpdated();
        }
    }

    @Override
    public void detach() {
        if (initialized) {
            EventBus.unregister(this);
            initialized = false;
        }
    }

    /**
     * Same as confirmExit, except that pending transactions go straight to the save dialog with no
     * discard option.
     */
    public void onDoneClicked() {
        if (hasTransactions()) {
            showSaveDialog();
        } else {
            EventBus.post(new ExpandEvent(true));

            populate(false);
            setReadOnly();

            EventBus.post(new ShowDetailsEvent());
        }
    }

    private void showSaveDialog() {

        // Checks for transactions again, so calling this with none shows nothing.
        if (planBusiness.getTransactions().size() > 0) {
            EventBus.post(new ExpandEvent(false));
            Action currentForwardAction = new Action() {
                @Override
                public void perform() {
                    finishWorkout();
                }
            };

            Action saveAction = new Action() {
                @Override
                public void perform() {
                    // Saving only this workout uses applyCleanedTransactions. The other choice
                    // uses applyTransactions. Both log the choice and record a PLAN_EDIT behaviour
                    // event.
                    planBusiness.applyCleanedTransactions(plan, currentForwardAction);
                    PlanEditEvents.saveOnlyThisWorkout(day);

                    RatingPreferences.getInstance().addEvent(new BehaviorEvent(BehaviorType.PLAN_EDIT));
                }
            };

            Action saveFollowingAction = new Action() {
                @Override
                public void perform() {
                    planBusiness.applyTransactions(plan, currentForwardAction);
                    PlanEditEvents.saveFollowingWorkouts(day);

                    RatingPreferences.getInstance().addEvent(new BehaviorEvent(BehaviorType.PLAN_EDIT));
                }
            };

            SaveWorkoutDialog saveDialog = new SaveWorkoutDialog(AppContextHolder.getActivity(), saveAction,
                                                                 saveFollowingAction);
            saveDialog.show();
        }
    }

    /**
     * Posts the plan's customization type wrapped in a ModelEvent.
     */
    private void postCustomizationType() {
        EventBus.post(new ModelEvent(plan.getCustomizationTypeEnum()));
    }

    public void setListener(ScrollSettledListener listener) {
        this.listener = listener;
    }

    /**
     * Optional. populate checks it for null before calling it.
     */
    private ScrollSettledListener listener;

    /**
     * Finds the first row of type T that sits at or below the topmost fully visible list row.
     */
    private class VisibleItemFinder<T extends RowView> {

        private ArrayList<T> rows;

        public VisibleItemFinder() {
        }

        public void setItems(ArrayList<T> items) {
            this.rows = items;
        }

        public T findTopVisible() {
            if (items.isEmpty()) {
                return null;
            }
            // The adapter position is the first visible position minus the header count, clamped
            // to the range from 0 to items.size() - 1. For example, first visible position 3 with
            // one header gives row 2. Positions are taken from items, which holds all rows, while
            // the result comes from rows.
            int pos = Math.max(0, Math.min(listView.getFirstVisiblePosition() - listView.getHeaderViewsCount(),
                    items.size() - 1));
            RowView topView = items.get(pos);
            // If that row is cut off, the next one is used, unless the next one is the last row.
            if (!isFullyVisible(topView.getView())) {
                pos = pos + 1;
                if (pos < items.size() - 1) {
                    topView = items.get(pos);
                }
            }

            // Returns the first candidate whose y is at or below the reference row, or null if
            // none is.
            for (T item : rows) {
                if (item.getView().getY() >= topView.getView().getY()) {
                    return item;
                }
            }
            return null;

        }

        /**
         * A row that is partly scrolled off has a visible rectangle shorter than its height.
         */
        private boolean isFullyVisible(View view) {
            Rect scrollBounds = new Rect();
            view.getGlobalVisibleRect(scrollBounds);
            return view.getHeight() == scrollBounds.height() && view.getHeight() == scrollBounds.height();
        }
    }

    public interface ScrollSettledListener {

        public abstract void onScrollSettled();
    }

    /**
     * Rebuilds in edit mode, shows the edit controls and removes the footer if one is still
     * attached.
     */
    public void enterEditMode() {
        populate(true);
        enableEditing();

        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * Empty hook, called after footer additions and at the end of finishWorkout. Subclasses can
     * override it.
     */
    public void onUpdated() {
    }
}
