package com.gardaria.android.documentation.fragment.editplan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.CreatePlanEvents;
import com.gardaria.android.analytics.PlanEditEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.exercise.ExerciseDetailsFragment;
import com.gardaria.android.core.model.StoredExercise;
import com.gardaria.android.core.model.dao.ExerciseRepository;
import com.gardaria.android.core.model.filter.BodyFocus;
import com.gardaria.android.core.model.filter.ExerciseListMode;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.filter.TrainingGroup;
import com.gardaria.android.core.model.transactions.ExerciseTransactionBuilder;
import com.gardaria.android.core.view.element.CustomFontEditTextView;
import com.gardaria.android.items.ValueItem;
import com.gardaria.android.exercise.list.ExerciseSelectionAdapter;
import com.gardaria.android.util.BenchmarkTimer;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;

/**
 * Fragment to show a list of exercises. Within this screen, the user can activate a search bar to filter the
 * exercises.
 */
public class ExerciseSelectionFragment extends AbstractPlanEditSelectionFragment<LinearLayout> implements AdapterView.OnItemClickListener {

    /**
     * Read from the "state" argument in initFragment and selects search or selection setup. It is
     * also consulted on every click to choose which analytics event is logged.
     */
    private ExerciseListMode fragmentState;
    private ExerciseRepository exerciseFinder;
    /**
     * Row positions in the list view index straight into this list, because the adapter is built
     * from it. Replace it only together with a call to updateExerciseList.
     */
    private ArrayList<StoredExercise> exercises;
    /**
     * Set only when the "categoryTypeEnum" argument exists. Both click handlers call equals on it,
     * so it must be non-null before any row is tapped.
     */
    private PlanStatus categoryType;

    /**
     * Show the header with the title "Choose Exercise"
     * Only applies in selection mode.
     */
    private void showChooseExerciseHeader() {
        // Both side buttons are hidden and made unclickable before the layout update, so this step
        // shows only the title.
        viewController.getFilterConfirmButton().setVisibility(View.GONE);
        viewController.getFilterConfirmButton().setClickable(false);
        viewController.getFilterCloseButton().setVisibility(View.GONE);
        viewController.getFilterCloseButton().setClickable(false);
        viewController.hideFilter();
        viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.plan_edit_search_choose_exercise, true));
    }

    private void restoreListScrollPosition() {
        restoreScrollPosition(listView);
    }

    /**
     * Initiate the search
     */
    private void performSearch() {
        // contentView is null until onCreateView has run; a search before that does nothing.
        if (contentView != null) {
            String searchText = ((CustomFontEditTextView) contentView.findViewById(R.id.searchbar_in_fragment__text)).getText().toString();
            DeviceUtil.hideKeyboard();
            // Queries need at least two characters. Shorter input still hides the keyboard but
            // leaves the current list unchanged.
            if (searchText.length() > 1) {
                exercises = exerciseFinder.search(searchText);
                updateExerciseList();
            }
        }
    }

    private void saveListScrollPosition() {
        saveScrollPosition(listView);
    }

    /**
     * Display the exercises in {@link #exercises} in the exercise list view
     */
    private void updateExerciseList() {

        // An empty list shows the "no entries" view and hides the list. The click listener is
        // attached only when there are rows to tap.
        if (exercises.size() > 0) {
            contentView.findViewById(R.id.plan_edit_exercise_selection__no_entries).setVisibility(
                    View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A fresh adapter on every update keeps row positions aligned with the current
            // exercises list.
            ArrayAdapter<StoredExercise> adapter = new ExerciseSelectionAdapter(getActivity(), exercises);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            listView.setOnItemClickListener(this);
        } else {
            contentView.findViewById(R.id.plan_edit_exercise_selection__no_entries).setVisibility(
                    View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Configure the fragment components for search mode.
     */
    private void setupSearchMode() {
        final TextView searchText = (TextView) contentView.findViewById(R.id.searchbar_in_fragment__text);

        if (searchText.getText().toString().length() == 0) {
            // With an empty search box, focus and keyboard are requested 250 ms later. With text
            // already present, the search runs at once instead.
            searchText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchText.setFocusable(true);
                    searchText.requestFocus();
                    DeviceUtil.showKeyboard(searchText);
                }
            }, 250);
        } else {
            performSearch();
        }

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                }
                // Returning false leaves the editor action unconsumed, so default handling still
                // runs.
                return false;
            }
            
        });
        contentView.findViewById(R.id.searchbar_in_fragment__button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                performSearch();
            }
        });
        // Also runs after performSearch. On first show, with an empty list, this displays the "no
        // entries" view.
        updateExerciseList();
        restoreListScrollPosition();
    }

    /**
     * Configure the fragment components for selection mode.
     */
    private void setupSelectionMode() {
        showChooseExerciseHeader();

        // filter the exercises by TrainingGroup and focus
        exercises = exerciseFinder.filterExercises(trainingGroup, bodyFocus);

        updateExerciseList();
        restoreListScrollPosition();
    }
    
    /**
     * Saves the relevant mode data into the arguments, so that the fragment can be recreated with the same state.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The list's scroll position is saved here. restoreListScrollPosition puts it back on the
        // next setup in either mode.
        saveListScrollPosition();
        // Keys must match those written in newInstance and read in initFragment. "training_focus"
        // holds bodyFocus.
        arguments.putSerializable("training_focus", bodyFocus);
        arguments.putSerializable("training_group", trainingGroup);
        arguments.putSerializable("state", fragmentState);
        arguments.putSerializable("categoryTypeEnum", categoryType);
    }

    @Override
    protected void initFragment() {
        super.initFragment();

    	// Paired with the TRACE_OUT call at the end of this method.
    	BenchmarkTimer.getInstance().trace("Show exercise selection", this, BenchmarkTimer.TraceType.TRACE_IN);
    	
        // get required dependencies
        exerciseFinder = new ExerciseRepository();
        
        // Without the key, categoryType keeps whatever value it already held.
        if(arguments.containsKey("categoryTypeEnum")) {
        	categoryType =  (PlanStatus) arguments.get("categoryTypeEnum");
        }

        // An existing list is kept across re-initialisation, so earlier search results are shown
        // again. Selection mode refilters anyway.
        if (exercises == null) {
            exercises = new ArrayList<StoredExercise>();
        }

        // In search mode trainingGroup and bodyFocus arrive as null, and the search path does not
        // use them.
        trainingGroup = (TrainingGroup) arguments.getSerializable("training_group");
        bodyFocus = (BodyFocus) arguments.getSerializable("training_focus");
        fragmentState = (ExerciseListMode) arguments.getSerializable("state");

        
        // A switch on a null enum throws NullPointerException, so the "state" argument is
        // required. Search mode shows the search bar and divider; selection mode hides them.
        switch (fragmentState) {
        case SEARCH:
            setupSearchMode();
            contentView.findViewById(R.id.searchbar_in_fragment__container).setVisibility(
                    View.VISIBLE);
            contentView.findViewById(R.id.plan_edit_exercise_selection__searchbar_divider).setVisibility(
                    View.VISIBLE);
            break;
        case SELECTION:
            setupSelectionMode();
            contentView.findViewById(R.id.searchbar_in_fragment__container).setVisibility(
                    View.GONE);
            contentView.findViewById(R.id.plan_edit_exercise_selection__searchbar_divider).setVisibility(
                    View.GONE);
            break;
        }
        viewController.showToolbar();
        viewController.showBackButton();
        BenchmarkTimer.getInstance().trace("Show exercise selection", this, BenchmarkTimer.TraceType.TRACE_OUT);
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logPlanEditSelectExercise();
    }

    /**
     * On item click, the selected exercise is set on the transaction builder and the next edit step is opened.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StoredExercise exercise = exercises.get(position);
        
    	// ARCHIVE and CREATE log create-plan events and ACTIVE logs plan-edit events. Any other
    	// status logs nothing but still navigates.
    	if (categoryType.equals(PlanStatus.ARCHIVE) || categoryType.equals(PlanStatus.CREATE)) {
			if (fragmentState.equals(ExerciseListMode.SEARCH)) {
	    		CreatePlanEvents.clickExerciseName(exercise.getTitle());
			} else {
				CreatePlanEvents.clickExerciseSelection(trainingGroup, bodyFocus, exercise.getTitle());
			}
		} else if (categoryType.equals(PlanStatus.ACTIVE)) {
			if (fragmentState.equals(ExerciseListMode.SEARCH)) {
				PlanEditEvents.logExerciseTapped(exercise.getTitle());
			} else {
				PlanEditEvents.logExerciseClick(trainingGroup, bodyFocus, exercise.getTitle());
			}
		}

        transactionBuilder.setExercise(exercise);
        // The builder already holds the exercise here. Body-weight exercises get an extra step
        // asking about additional weight; all others go straight to value editing.
        AbstractPlanEditSelectionFragment<?> fragment = exercise.isBodyWeightExercise() ?
                		ExerciseUseAdditionalWeightSelectionFragment.newInstance(transactionBuilder) :
                		ExerciseEditValuesFragment.newInstance(transactionBuilder);
 		AppContextHolder.getActivity().showFragment(fragment);
    }

    /**
     * When the detail info button of the list item is clicked, an exercises detail menu is opened.
     */
    @com.squareup.otto.Subscribe
    public void infoButtonClicked(ValueItem event) {
        // The event value, cast to Integer, is used as a row index into exercises.
        StoredExercise exercise = exercises.get((Integer) event.getTag());
        
        if (categoryType.equals(PlanStatus.ARCHIVE) || categoryType.equals(PlanStatus.CREATE)) {
			if (fragmentState == ExerciseListMode.SEARCH) {
	    		CreatePlanEvents.clickExerciseInfo(exercise.getTitle());
			} else {
				CreatePlanEvents.clickExerciseInfoButton(exercise.getTitle());
			}
		} else if (categoryType.equals(PlanStatus.ACTIVE)) {
			if (fragmentState == ExerciseListMode.SEARCH) {
				PlanEditEvents.logExerciseInfoClick(exercise.getTitle());
			} else {
				PlanEditEvents.logInfoButtonClick(exercise.getTitle());
			}

		}

        ExerciseDetailsFragment fragment = ExerciseDetailsFragment.newInstance(
        		exercise, transactionBuilder, categoryType);
        AppContextHolder.getActivity().showFragment(fragment);
    }

    /**
     * Static method to create instances of this class.
     * 
     * @param trainingGroup
     *            the {@link TrainingGroup} related to this fragment.
     * @param planModel
     *            the {@link BodyFocus} related to this fragment.
     * @param fragmentState
     *            the {@link ExerciseListMode} related to this fragment, i.e. the type of list that is shown.
     * @param transactionBuilder
     *            the {@link ExerciseTransactionBuilder} supplied from outside.
     * @param categoryType
     *            the {@link PlanStatus} of the edited plan.
     * @return a new fragment instance
     */
    public static ExerciseSelectionFragment newInstance(TrainingGroup trainingGroup, BodyFocus planModel, ExerciseListMode fragmentState, ExerciseTransactionBuilder transactionBuilder, PlanStatus categoryType) {
        ExerciseSelectionFragment fragment = new ExerciseSelectionFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("training_group", trainingGroup);
        arguments.putSerializable("training_focus", planModel);
        arguments.putSerializable("state", fragmentState);
        arguments.putParcelable("transaction_builder", transactionBuilder);
        arguments.putSerializable("categoryTypeEnum", categoryType);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public LinearLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflateView(R.layout.plan_edit_exercise_selection, container);
        findListView();
        return contentView;
    }
}
