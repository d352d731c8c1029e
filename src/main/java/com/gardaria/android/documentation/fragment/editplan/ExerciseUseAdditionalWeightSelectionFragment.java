/*
 * Asks whether the exercise already chosen in the plan edit flow is done with additional weight,
 * and records the answer on the shared transaction builder. newInstance puts the builder and its
 * exercise into the arguments under separate keys; initFragment reads the exercise back, sets it
 * on the builder, and builds one tappable row per AdditionalWeight value. A tap stores the answer
 * and opens ExerciseEditValuesFragment with the same builder.
 */
package com.gardaria.android.documentation.fragment.editplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.model.StoredExercise;
import com.gardaria.android.core.model.filter.AdditionalWeight;
import com.gardaria.android.core.model.transactions.ExerciseTransactionBuilder;
import com.gardaria.android.exercise.list.item.ExerciseItemListBinder;
import com.gardaria.android.util.TranslationUtil;

/**
 * This fragment asks whether the selected exercise is done with additional weight.
 */
public class ExerciseUseAdditionalWeightSelectionFragment extends AbstractPlanEditSelectionFragment<LinearLayout> implements android.view.View.OnClickListener {

    /**
     * Update the header text to R.string.additional_weight_question
     */
    private void updateHeaderText() {
        contentView.findViewById(R.id.plane_edit_element_selection__header).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.plane_edit_element_selection__headertext)).setText(R.string.additional_weight_question);
    }
    
    /**
     * Update the header title to R.string.plan_edit_additional_weight_title
     */
    private void setupAdditionalWeightTitle() {
        // Hides and disables both filter buttons and the filter so that only the title shows in
        // the toolbar.
        viewController.getFilterConfirmButton().setVisibility(View.GONE);
        viewController.getFilterConfirmButton().setClickable(false);
        viewController.getFilterCloseButton().setVisibility(View.GONE);
        viewController.getFilterCloseButton().setClickable(false);
        viewController.hideFilter();
        viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.plan_edit_additional_weight_title, true));
    }

    /**
     * Stores the chosen additional weight option and opens the value edit step.
     */
    @Override
    public void onClick(View paramView) {
        AdditionalWeight additionalWeightEntry = (AdditionalWeight) paramView.getTag();
        // Any tag other than YES, including a null tag, is stored as 0.
        if (additionalWeightEntry == AdditionalWeight.YES) {
            transactionBuilder.setUseAdditionalWeight(1);
        } else {
            transactionBuilder.setUseAdditionalWeight(0);
        }
        ExerciseEditValuesFragment fragment = ExerciseEditValuesFragment.newInstance(transactionBuilder);
        AppContextHolder.getActivity().showFragment(fragment);
    }
    
    @Override
    protected void initFragment() {
        super.initFragment();

        // The key must match the one written in newInstance. The exercise travels in its own
        // argument and is set on the builder again after super.initFragment has run.
        StoredExercise selectedExercise = (StoredExercise)arguments.getParcelable("transaction_builder_stored_exercise");
        transactionBuilder.setExercise(selectedExercise);
    	
    	setupAdditionalWeightTitle();
    	
        LinearLayout container = (LinearLayout)contentView.findViewById(R.id.plane_edit_element_selection__item_container);
    	// Clears rows left from an earlier setup so that a repeated initFragment does not add a
    	// second set of options.
    	container.removeAllViews();
    	

    	ExerciseItemListBinder itemBinder = new ExerciseItemListBinder(getActivity());
        // Each row gets this fragment as its click listener, and onClick casts the row's tag to
        // AdditionalWeight.
        itemBinder.addItems(container, this, AdditionalWeight.values());
        
        updateHeaderText();
        viewController.showToolbar();
        viewController.showBackButton();
    }


    public static ExerciseUseAdditionalWeightSelectionFragment newInstance(ExerciseTransactionBuilder transactionBuilder) {
        ExerciseUseAdditionalWeightSelectionFragment fragment = new ExerciseUseAdditionalWeightSelectionFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("transaction_builder", transactionBuilder);
        // Reads the builder's current exercise as a StoredExercise so that initFragment can put it
        // back.
        arguments.putParcelable("transaction_builder_stored_exercise", transactionBuilder.getExercise(StoredExercise.class));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logPlanEditWithWeightMenu();
    }
    
    @Override
    public LinearLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initFragment looks up the header and the item container in this layout through
        // contentView.
        contentView = inflateView(R.layout.plan_edit_element_selection, container);
        return contentView;
    }
}
