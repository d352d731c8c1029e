package com.gardaria.android.documentation.fragment.editplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.analytics.CreatePlanEvents;
import com.gardaria.android.analytics.PlanEditEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.model.dao.LevelRepository;
import com.gardaria.android.core.model.filter.ExerciseListMode;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.filter.TrainingGroup;
import com.gardaria.android.core.model.filter.BodyFocus;
import com.gardaria.android.core.model.transactions.ExerciseTransactionBuilder;
import com.gardaria.android.exercise.list.item.ExerciseItemListBinder;
import com.gardaria.android.util.TranslationUtil;

/**
 * Fragment to select the training focus. Only applicable for {@link TrainingGroup#WEIGHT_TRAINING}
 */
public class TrainingFocusSelectionFragment  extends AbstractPlanEditSelectionFragment<LinearLayout> implements View.OnClickListener {

    /**
     * Read from the "editType" argument, a different key from the "categoryTypeEnum" used by
     * ExerciseSelectionFragment. The click handler calls equals on it, so it must be set.
     */
    private PlanStatus categoryType;

    /**
     * Called when an item is clicked, sets the {@link BodyFocus} argument according to the selected item and opens the
     * next selection menu ({@link ExerciseSelectionFragment}).
     */
    @Override
    public void onClick(View view) {
        // The tapped row's tag is taken as the chosen BodyFocus and kept in bodyFocus for the next
        // step.
        bodyFocus = (BodyFocus) view.getTag();
        
        // ARCHIVE and CREATE log create-plan events and ACTIVE logs plan-edit events. Other
        // statuses log nothing.
        if (categoryType.equals(PlanStatus.ARCHIVE) || categoryType.equals(PlanStatus.CREATE)) {
        	CreatePlanEvents.clickMuscleGroup(TranslationUtil.getString(bodyFocus.getLabelRes()));
		} else if (categoryType.equals(PlanStatus.ACTIVE)) {
			PlanEditEvents.logMuscleGroupClick(TranslationUtil.getString(bodyFocus.getLabelRes()));
		}
        
        // trainingGroup is re-read from the arguments on each click; without the key it keeps its
        // current value.
        if (arguments.containsKey("training_group")) {
            trainingGroup = (TrainingGroup) arguments.getSerializable("training_group");
        }
        // Opens the exercise list in SELECTION mode. categoryType is passed on and stored there
        // under "categoryTypeEnum".
        ExerciseSelectionFragment fragment =
                ExerciseSelectionFragment.newInstance(trainingGroup, bodyFocus, ExerciseListMode.SELECTION, transactionBuilder, categoryType);
        AppContextHolder.getActivity().showFragment(fragment);
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        
        if(arguments.containsKey("editType")) {
        	categoryType =  (PlanStatus) arguments.get("editType");
        }
        
        // set header
        viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.plan_edit_search_choose_training_focus_title, true));

        
        LinearLayout container = (LinearLayout)contentView.findViewById(R.id.plane_edit_element_selection__item_container);
        // Cleared first so repeated initialisation does not add duplicate rows.
        container.removeAllViews();
        LevelRepository focusFinder = new LevelRepository();

        // add items, based on weight training
        ExerciseItemListBinder itemBinder = new ExerciseItemListBinder(getActivity());
        itemBinder.addItems(container, this, focusFinder.getSortedFocuses());

        viewController.showToolbar();
        viewController.showBackButton();
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logPlanEditSelectMuscleGroup();
    }

    /**
     * Static method to create instances of this class.
     * 
     * @param trainingGroup
     *            the {@link TrainingGroup} related to this fragment.
     * @param transactionBuilder
     *            the {@link ExerciseTransactionBuilder} supplied from outside.
     * @param categoryType
     *            the {@link PlanStatus} of the edited plan.
     * 
     * @return a fragment instance
     */
    public static TrainingFocusSelectionFragment newInstance(TrainingGroup trainingGroup, ExerciseTransactionBuilder transactionBuilder, PlanStatus categoryType) {
        TrainingFocusSelectionFragment fragment = new TrainingFocusSelectionFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("transaction_builder", transactionBuilder);
        arguments.putSerializable("training_group", trainingGroup);
        arguments.putSerializable("editType", categoryType);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public LinearLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflateView(R.layout.plan_edit_element_selection, container);
        return contentView;
    }


}
