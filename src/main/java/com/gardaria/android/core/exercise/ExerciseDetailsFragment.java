/*
 * Shows a stored exercise's details while a plan is being edited: a top gallery, a two-tab toggle
 * between an execution list and a musculature view, and a footer button that continues to the
 * value editor. newInstance stores only the exercise id, the transaction builder and the edit type
 * in the arguments. initFragment reloads the exercise by id and wraps it as an Exercise in a
 * one-element ExerciseContainer, which every child widget shares, then builds the UI through
 * refresh. onCreateView must have run first so that contentView and contentContainer exist, and
 * onPause writes the id and edit type back into the arguments.
 */
package com.gardaria.android.core.exercise;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.PlanEditEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.exercise.info.ExerciseInfoGallery;
import com.gardaria.android.core.exercise.info.ExerciseListView;
import com.gardaria.android.core.exercise.info.MuscleView;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.StoredExercise;
import com.gardaria.android.core.model.dao.ExerciseRepository;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.transactions.ExerciseTransactionBuilder;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.toggle.ToggleBar;
import com.gardaria.android.documentation.fragment.editplan.AbstractPlanEditSelectionFragment;
import com.gardaria.android.documentation.fragment.editplan.ExerciseEditValuesFragment;
import com.gardaria.android.documentation.fragment.editplan.ExerciseUseAdditionalWeightSelectionFragment;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;

public class ExerciseDetailsFragment extends AbstractPlanEditSelectionFragment<RelativeLayout> {

    /**
     * Static, so every instance shares these labels, and each initFragment overwrites them. Tab
     * selection works by comparing label strings against them.
     */
    private static String executionLabel;
    private static String musculatureLabel;
    private ViewGroup contentContainer;
    /**
     * Tab widgets are created lazily by selectTab and reused while switching tabs. refresh
     * discards them.
     */
    private ExerciseListView executionView = null;
    private MuscleView musculatureView = null;
    private String selectedTab;
    private ExerciseContainer exerciseContainer;
    private PlanStatus editType;
    private StoredExercise storedExercise;

    /**
     * storedExercise must be non-null because its id is read. Only the id is stored, so the
     * exercise is fetched again from the repository in initFragment.
     */
    public static ExerciseDetailsFragment newInstance(StoredExercise storedExercise, ExerciseTransactionBuilder transactionBuilder, PlanStatus editType) {
        ExerciseDetailsFragment fragment = new ExerciseDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("transaction_builder", transactionBuilder);
        args.putInt("arg_exercise_id", storedExercise.getId());
        args.putSerializable("editType", editType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public RelativeLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // contentView can be null; initFragment checks for this before touching any view.
        contentView = inflateView(R.layout.exercise_details_view, container);

        if (contentView != null) {
            ViewGroup scrollviewContainer = ((ViewGroup) contentView.findViewById(R.id.exercise_details_view__container));
            LinearLayout view = inflateViewAs(R.layout.general_exerciseinfo, scrollviewContainer, LinearLayout.class);
            scrollviewContainer.addView(view);
            view.findViewById(R.id.docu_input_exerciseinfo__note).setVisibility(View.GONE);
            // Adds 15 dp of bottom padding under the exercise info block; the note view is hidden
            // above.
            view.setPadding(0, 0, 0, DeviceUtil.dpToPixelsBoxed(15));
            contentContainer = ((ViewGroup) contentView.findViewById(R.id.docu_input_exerciseinfo__contentcontainer));
        }

        return contentView;
    }

    @Override
    protected void initFragment() {
        super.initFragment();

        // editType stays null when the key is absent. openEditor calls equals on it.
        if (arguments.containsKey("editType")) {
            editType = (PlanStatus) arguments.get("editType");
        }

        executionLabel = TranslationUtil.getStringMaybeUpper(R.string.execution, true);
        musculatureLabel = TranslationUtil.getStringMaybeUpper(R.string.musculature, true);
        // Each initialisation starts on the execution tab, whatever tab was selected before.
        selectedTab = executionLabel;

        storedExercise = new ExerciseRepository().getById(arguments.getInt("arg_exercise_id"));
        exerciseContainer = new ExerciseContainer();
        // An anonymous ArrayList subclass whose instance initialiser adds the single converted
        // exercise.
        exerciseContainer.setExercises(new ArrayList<Exercise>() {
            {
                add(new ExerciseRepository().toExercise(storedExercise));
            }
        });

        viewController.showBackButton();
        viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.exercise_details, true));
        // Without a content view, the button wiring and refresh are skipped because both look up
        // views inside it.
        if (contentView == null) {
            return;
        }
        Button editButton = (Button) contentView.findViewById(R.id.general_blue_footer_button);
        editButton.setText(TranslationUtil.getStringMaybeUpper(R.string.plan_edit_add_exercise, true));
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditor();
            }
        });
        refresh();
    }

    /**
     * Analytics depend on edit type: CREATE and ARCHIVE log through CreatePlanEvents, ACTIVE logs
     * through PlanEditEvents, and other statuses log nothing. A body-weight exercise then goes to
     * the additional-weight selection, and any other exercise goes straight to value editing.
     */
    private void openEditor() {
        if (editType.equals(PlanStatus.CREATE) || editType.equals(PlanStatus.ARCHIVE)) {
            com.gardaria.android.analytics.CreatePlanEvents.clickAddExercise(storedExercise.getTitle());
        } else if (editType.equals(PlanStatus.ACTIVE)) {
            PlanEditEvents.logAddExerciseClick(storedExercise.getTitle());
        }
        transactionBuilder.setExercise(storedExercise);
        AbstractPlanEditSelectionFragment editor;
        if (storedExercise.isBodyWeightExercise()) {
            editor = ExerciseUseAdditionalWeightSelectionFragment.newInstance(transactionBuilder);
        } else {
            editor = ExerciseEditValuesFragment.newInstance(transactionBuilder);
        }
        AppContextHolder.getActivity().showFragment(editor);
    }

    private void setupTopGallery() {
        ViewGroup galleryContainer = (ViewGroup) contentView.findViewById(R.id.docu_input_exerciseinfo__topgallery_container);
        // Clearing first keeps repeated refreshes from stacking galleries.
        galleryContainer.removeAllViews();
        ExerciseInfoGallery topGallery = new ExerciseInfoGallery(exerciseContainer, galleryContainer);
        topGallery.attachToScrollView((ScrollView) contentView.findViewById(R.id.exercise_details_view__scrollview));
        galleryContainer.addView(topGallery.getView());
    }

    /**
     * Any label other than executionLabel shows musculature. The chosen widget's view is re-added
     * to the emptied container on every switch.
     */
    private void selectTab(String navigationTabLabel) {
        selectedTab = navigationTabLabel;
        contentContainer.removeAllViews();
        BaseWidget toAdd;

        if (navigationTabLabel.equals(executionLabel)) {
            if (executionView == null) {
                executionView = new ExerciseListView(exerciseContainer, contentContainer);
            }
            toAdd = executionView;
        } else {
            if (musculatureView == null) {
                musculatureView = new MuscleView(exerciseContainer, contentContainer);
            }
            toAdd = musculatureView;
        }

        contentContainer.addView(toAdd.getView());
        contentContainer.requestLayout();
    }

    private void setupToggle(String selectedLabel) {
        ViewGroup navigationContainer = (ViewGroup) contentView.findViewById(R.id.docu_input_exerciseinfo__togglecontainer);
        navigationContainer.removeAllViews();

        String[] navigation = new String[]{
                executionLabel,
                musculatureLabel
        };
        ToggleBar toggleBar = new ToggleBar(navigation, navigationContainer);
        navigationContainer.addView(toggleBar.getView());
        // The toggle maps the musculature label to index 1 and everything else to 0, matching the
        // order of the navigation array. The selection is set before the listener is attached, and
        // refresh shows the tab itself.
        toggleBar.select(selectedLabel.equals(musculatureLabel) ? 1 : 0);
        toggleBar.setSelectionListener(new ToggleBar.SelectionListener() {
            @Override
            public void onSelect(int index, String label) {
                selectTab(label);
            }
        });
    }

    private void refresh() {
        // Dropping the cached widgets forces selectTab to rebuild them against the current
        // container. Order matters: gallery, then toggle, then the tab content.
        musculatureView = null;
        executionView = null;
        setupTopGallery();
        setupToggle(selectedTab);
        selectTab(selectedTab);
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes the current id and edit type back into the arguments so that a later initFragment
        // finds them.
        if (storedExercise != null) {
            arguments.putInt("arg_exercise_id", storedExercise.getId());
        }
        if (editType != null) {
            arguments.putSerializable("editType", editType);
        }
    }

}
