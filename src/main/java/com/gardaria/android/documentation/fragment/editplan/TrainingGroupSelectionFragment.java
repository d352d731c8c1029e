package com.gardaria.android.documentation.fragment.editplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.analytics.CreatePlanEvents;
import com.gardaria.android.analytics.PlanEditEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.model.filter.ExerciseListMode;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.filter.TrainingGroup;
import com.gardaria.android.core.model.transactions.ExerciseTransactionBuilder;
import com.gardaria.android.exercise.list.item.ExerciseItemListBinder;
import com.gardaria.android.util.TranslationUtil;

/**
 * This fragment shows the training groups to choose from and a search bar that opens the exercise search.
 */
public class TrainingGroupSelectionFragment extends AbstractPlanEditSelectionFragment<LinearLayout> implements View.OnClickListener {

    /**
     * Read from the "editType" argument in initFragment. onClick calls equals on it, so it must be
     * set before a group is tapped.
     */
    private PlanStatus categoryType;

    /**
     * When an item is clicked, the corresponding {@link TrainingGroup} is selected. For weight training the
     * {@link TrainingFocusSelectionFragment} is shown next, otherwise the {@link ExerciseSelectionFragment}.
     */
    @Override
    public void onClick(View view) {
        trainingGroup = (TrainingGroup) view.getTag();
        
        // ARCHIVE and CREATE log create-plan events and ACTIVE logs plan-edit events. Other
        // statuses log nothing.
        if (categoryType.equals(PlanStatus.ARCHIVE) || categoryType.equals(PlanStatus.CREATE)) {
        	CreatePlanEvents.clickExerciseSearch(TranslationUtil.getString(trainingGroup.getLabelRes()));
		} else if (categoryType.equals(PlanStatus.ACTIVE)) {
			PlanEditEvents.logExerciseSearchClick(TranslationUtil.getString(trainingGroup.getLabelRes()));
		}

        // WEIGHT_TRAINING goes through focus selection first. Other groups go straight to the
        // exercise list with bodyFocus as this fragment currently holds it.
        AbstractPlanEditSelectionFragment<?> fragment =
                (trainingGroup == TrainingGroup.WEIGHT_TRAINING) ?
                		TrainingFocusSelectionFragment.newInstance(trainingGroup, transactionBuilder, categoryType) :
                		ExerciseSelectionFragment.newInstance(trainingGroup, bodyFocus, ExerciseListMode.SELECTION, transactionBuilder, categoryType);

        AppContextHolder.getActivity().showFragment(fragment);
    }

    @Override
    protected void initFragment() {
        super.initFragment();

        if(arguments.containsKey("editType")) {
        	categoryType =  (PlanStatus) arguments.get("editType");
        }
        
        viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.plan_edit_search_excercise_title, true));

        // touching the search bar opens the exercise list in search mode
        View.OnTouchListener l = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP opens the search screen. Returning true consumes every touch
                // event, so this field never takes focus here. Its focus listener is removed
                // before leaving.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setOnFocusChangeListener(null);
                    // Group and focus are passed as null because search mode does not filter by
                    // them.
                    ExerciseSelectionFragment fragment =
                            ExerciseSelectionFragment.newInstance(null, null, ExerciseListMode.SEARCH,
                                    transactionBuilder, categoryType);
                    AppContextHolder.getActivity().showFragment(fragment);
                }
                return true;
            }
        };
        
        View textView = contentView.findViewById(R.id.searchbar_in_fragment__text);
        textView.setOnTouchListener(l);
        // Not focusable, so no keyboard opens on this screen; the search screen's own field
        // receives focus instead.
        textView.setFocusable(false);
        contentView.findViewById(R.id.searchbar_in_fragment__button).setOnTouchListener(l);

        LinearLayout container = (LinearLayout)contentView.findViewById(R.id.plane_edit_training_group_selection__item_container);
        // Cleared first so repeated initialisation does not add duplicate rows.
        container.removeAllViews();

        // add items
        ExerciseItemListBinder itemBinder = new ExerciseItemListBinder(getActivity());
        itemBinder.addItems(container, this, TrainingGroup.values());

        viewController.showToolbar();
        viewController.showBackButton();
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logPlanEditSelectTrainingGroup();
    }

    /**
     * Static method to create instances of this class.
     * 
     * @param transactionBuilder
     *            the {@link ExerciseTransactionBuilder} supplied from outside.
     * @param categoryType
     *            the {@link PlanStatus} of the edited plan.
     * 
     * @return a new fragment instance
     */
    public static TrainingGroupSelectionFragment newInstance(ExerciseTransactionBuilder transactionBuilder, PlanStatus categoryType) {
        TrainingGroupSelectionFragment fragment = new TrainingGroupSelectionFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("transaction_builder", transactionBuilder);
        // Read back in initFragment as categoryType.
        arguments.putSerializable("editType", categoryType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public LinearLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflateView(R.layout.plan_edit_training_group_selection, container);
        return contentView;
    }
}
