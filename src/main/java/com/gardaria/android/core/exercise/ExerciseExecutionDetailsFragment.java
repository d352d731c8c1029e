/*
 * Displays one exercise with tabs for execution, method and musculature, plus an optional
 * training-day progress bar and an add button that opens a plan editor. The method tab appears
 * only when the exercise's container has a description. initFragment gets the exercise in one of
 * three ways: a parcelable "exercise" argument; a lookup by local id through ExerciseManager; or
 * an asynchronous fetch by API id through ExerciseLoader. Each path ends in showExercise, which
 * computes progress and calls refresh to rebuild the header, progress bar, tabs, active tab and
 * button in that order. The selected tab is kept as a label string and compared with the static
 * translated labels.
 */
package com.gardaria.android.core.exercise;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.analytics.DynamicScreenEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.exception.NetworkStatusHandler;
import com.gardaria.android.loaders.ExerciseLoader;
import com.gardaria.android.core.model.BaseExercise;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.transactions.ExerciseTransactionBuilder;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.core.view.element.CustomTextButton;
import com.gardaria.android.core.view.c.PercentageProgressView;
import com.gardaria.android.core.view.toggle.ToggleBar;
import com.gardaria.android.documentation.fragment.editplan.AbstractPlanEditSelectionFragment;
import com.gardaria.android.documentation.fragment.editplan.ExerciseEditValuesFragment;
import com.gardaria.android.documentation.fragment.editplan.ExerciseUseAdditionalWeightSelectionFragment;
import com.gardaria.android.util.TranslationUtil;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

public class ExerciseExecutionDetailsFragment extends AbstractFragment<RelativeLayout> implements View.OnClickListener {
    /**
     * Resolved once, when the class is initialised, and shared by every instance.
     */
    private static final String executionLabel = TranslationUtil.getString(R.string.execution);
    private static final String methodLabel = TranslationUtil.getString(R.string.method);
    private static final String musculatureLabel = TranslationUtil.getString(R.string.musculature);
    private ViewGroup container;
    private ToggleBar tabToggle;
    private BaseExercise exercise;
    private int exerciseId;
    private int exerciseApiId;
    private ExerciseLoader exerciseLoader;
    private ExerciseTransactionBuilder transactionBuilder;
    private String selectedTab = executionLabel;
    /**
     * A value of -1 means no progress bar. It is changed only for an Exercise that is not an
     * original exercise.
     */
    private int progress = -1;

    /**
     * With a null or empty description this returns without clearing the container, so the
     * previous tab's content stays visible. bind runs before loadGallery because loadGallery reads
     * the exercise that bind stores. The empty execution text and the false flag hide the title.
     */
    private void showExecution() {
        if (exercise.getDescription() == null || exercise.getDescription().length() == 0) {
            return;
        }
        ExecutionDetailsView executionDetailsView = new ExecutionDetailsView(container);
        LinearLayout view = executionDetailsView.bind(exercise, "", false);
        executionDetailsView.loadGallery();
        container.removeAllViews();
        container.addView(view);
        ScreenEvents.logExerciseExecutionTab("execution");
    }

    private void showMethod() {
        // For a non-Exercise nothing happens and the container keeps its current content.
        if (exercise instanceof Exercise) {
            MethodDetailsView methodDetailsView = new MethodDetailsView(container);
            LinearLayout view = methodDetailsView.show((Exercise) exercise);
            container.removeAllViews();
            container.addView(view);
            ScreenEvents.logExerciseExecutionTab("method");
        }
    }

    private void showMusculature() {
        MusculatureDetailsView musculatureDetailsView = new MusculatureDetailsView(container);
        LinearLayout view = musculatureDetailsView.bind(exercise, "");
        container.removeAllViews();
        container.addView(view);
        ScreenEvents.logExerciseExecutionTab("musculature");
    }

    private void setupAddButton() {
        CustomTextButton addButton = (CustomTextButton) contentView.findViewById(R.id.docu_exercise_execution_button_view__button);
        // The button and its frame appear only when a transaction builder was passed in. Without
        // one, the scroll view's padding is also removed.
        if (transactionBuilder != null) {
            addButton.setOnClickListener(this);
            addButton.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.docu_exercise_execution_view__add_button_frame).setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
            contentView.findViewById(R.id.docu_exercise_execution_view__add_button_frame).setVisibility(View.GONE);
            contentView.findViewById(R.id.docu_execution_exercise_scrollview).setPadding(0, 0, 0, 0);
        }
    }

    private void setupTabs() {
        LinearLayout buttonContainer = (LinearLayout) contentView.findViewById(R.id.docu_execution_exercise_navigation_toggle_container);
        if (buttonContainer == null) {
            return;
        }
        buttonContainer.removeAllViews();
        String explanationText = "";
        // The method tab depends on the container description. For example, a description of ""
        // gives only the execution and musculature tabs.
        if (exercise != null && exercise instanceof Exercise && ((Exercise) exercise).getExerciseContainer() != null) {
            explanationText = ((Exercise) exercise).getExerciseContainer().getDescription();
        }
        if (explanationText != null && explanationText.length() > 0) {
            String[] tabs = new String[]{
                    executionLabel,
                    methodLabel,
                    musculatureLabel
            };
            tabToggle = new ToggleBar(tabs, buttonContainer);
        } else {
            String[] tabsWithoutMethod = new String[]{
                    executionLabel,
                    musculatureLabel
            };
            tabToggle = new ToggleBar(tabsWithoutMethod, buttonContainer);
        }

        buttonContainer.addView(tabToggle.getView());

        tabToggle.setSelectionListener(new ToggleBar.SelectionListener() {
            @Override
            public void onSelect(int index, String label) {
                // The label is stored before the content is redrawn, so a later refresh reopens
                // the same tab.
                ExerciseExecutionDetailsFragment.this.selectedTab = label;
                showSelectedTab();
            }
        });
    }

    private void showSelectedTab() {
        // A label that matches none of the three leaves the content unchanged.
        if (selectedTab.equals(executionLabel)) {
            showExecution();
        } else if (selectedTab.equals(methodLabel)) {
            showMethod();
        } else if (selectedTab.equals(musculatureLabel)) {
            showMusculature();
        }
    }

    private void showProgress() {
        // The -1 sentinel skips the view. Any other value, for example 40, replaces the progress
        // container's content and is passed to the new view as its percentage.
        if (progress == -1) {
            return;
        }
        int backColour = getActivity().getResources().getColor(R.color.loox_blue_grey_dark);
        int progressColour = getActivity().getResources().getColor(R.color.loox_green);
        PercentageProgressView progressView = new PercentageProgressView(backColour, progressColour);

        this.viewController.getProgressContainer().removeAllViews();
        this.viewController.getProgressContainer().addView(progressView.getView());
        this.viewController.getProgressContainer().setVisibility(View.VISIBLE);

        progressView.setPercentage(progress);
        progressView.refresh();
    }

    private void bindHeader() {
        CustomFontTextView headline = (CustomFontTextView) contentView.findViewById(R.id.docu_execution_exercise_view_headline);
        headline.setText(exercise.getTitle());
        viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.title_exercise_details, true));
        ExerciseManager manager = new ExerciseManager();

        // The customised icon is shown only for an Exercise that the manager reports as user-added
        // to a foreign plan.
        if (exercise instanceof Exercise && manager.isUserAddedToForeignPlan((Exercise) exercise)) {
            viewController.setTitleIcon(R.drawable.icon_cutomized_small);
        }

        if (transactionBuilder != null) {
            viewController.showBackButton();
        }
    }

    private void refresh() {
        bindHeader();
        showProgress();
        // The tabs are rebuilt before showSelectedTab, so the toggle exists before the current
        // tab's content is drawn.
        setupTabs();
        showSelectedTab();
        setupAddButton();
    }

    @Override
    public RelativeLayout onCreateView(LayoutInflater inflater, ViewGroup root, Bundle bundle) {
        super.onCreateView(inflater, root, bundle);

        contentView = inflateView(R.layout.docu_exercise_execution_view, root);
        container = ((ViewGroup) contentView.findViewById(R.id.docu_execution_exercise_view_container));

        return contentView;
    }

    @Override
    protected void initFragment() {
        // Bundle.getInt returns 0 for a missing key, which loadExercise treats as "no local id".
        exerciseId = arguments.getInt("exercise_id");
        exerciseApiId = arguments.getInt("exercise_api_id");
        if (arguments.containsKey("transaction_builder")) {
            transactionBuilder = arguments.getParcelable("transaction_builder");
        }
        // A passed-in exercise skips both the database and the network.
        if (arguments.containsKey("exercise")) {
            exercise = arguments.getParcelable("exercise");
            showExercise(exercise);
        } else {
            loadExercise();
        }
    }

    private void openEditor() {
        // Reached only from the add button, which is wired only when transactionBuilder is
        // non-null. Body-weight exercises go to the additional-weight selection, and others go to
        // value editing.
        transactionBuilder.setExercise(exercise);
        AbstractPlanEditSelectionFragment editor;

        if (exercise.isBodyWeightExercise()) {
            editor = ExerciseUseAdditionalWeightSelectionFragment.newInstance(transactionBuilder);
        } else {
            editor = ExerciseEditValuesFragment.newInstance(transactionBuilder);
        }

        AppContextHolder.getActivity().showFragment(editor);
    }

    private void loadExercise() {
        // A positive local id is looked up synchronously. Otherwise the exercise is fetched
        // remotely by its API id.
        if (exerciseId > 0) {
            ExerciseManager manager = new ExerciseManager();
            BaseExercise exerciseFromDatabase = manager.getById(exerciseId);
            showExercise(exerciseFromDatabase);
        } else {
            if (exerciseLoader == null) {
                // The loader is created once and kept in a field so onPause() can cancel it.
                exerciseLoader = new ExerciseLoader(0, arguments.getInt("plan_api_id"));
            }

            // The content is hidden and a loading indicator is shown during the fetch. The always
            // callback restores both after success or failure, and failures are also passed to the
            // shared network message handler.
            contentView.setVisibility(View.GONE);
            LoadingDialogManager.showLoadingOnMain();

            Promise<Exercise, Message, Double> task = exerciseLoader.fetchPage(exerciseApiId);
            task.done(new DoneCallback<Exercise>() {
                @Override
                public void onDone(Exercise exercise) {
                    showExercise(exercise);
                }
            });
            task.always(new AlwaysCallback<Exercise, Message>() {
                @Override
                public void onAlways(Promise.State state, Exercise item, Message error) {
                    contentView.setVisibility(View.VISIBLE);
                    LoadingDialogManager.hideLoading();
                }
            });
            task.fail(NetworkStatusHandler.messageHandler);
        }
    }

    /**
     * Stores the exercise and logs a screen event with its title. The training-day completion
     * percent replaces the -1 sentinel only for a non-original Exercise.
     */
    private void showExercise(BaseExercise exercise) {
        this.exercise = exercise;
        DynamicScreenEvents.exerciseExecutionDetails(exercise.getTitle());
        if (exercise instanceof Exercise) {
            Exercise exerciseEntity = (Exercise) exercise;
            if (!exerciseEntity.isOriginalExercise()) {
                TrainingDayManager trainingDayManager = new TrainingDayManager();
                progress = trainingDayManager.getCompletionPercent(exerciseEntity.getTrainingDay());
            }
        }
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops a pending fetch from delivering into a paused fragment.
        if (exerciseLoader != null) {
            exerciseLoader.cancel();
        }
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view are ignored.
        if (view.getId() == R.id.docu_exercise_execution_button_view__button) {
            openEditor();
        }
    }
}
