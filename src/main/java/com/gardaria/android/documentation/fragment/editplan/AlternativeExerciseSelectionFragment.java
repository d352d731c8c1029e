/*
 * Lists exercises related to the one being exchanged so the user can pick a replacement.
 * initFragment restores the builder and category type from the arguments, hides the filter
 * buttons, loads the rows through ExerciseRepository.findRelated and restores the scroll position,
 * using the views onCreateView created. Tapping a row writes the choice into the builder and opens
 * the next value screen, the info button (an Otto event) opens the exercise details, and the
 * header action opens TrainingGroupSelectionFragment.
 */
package com.gardaria.android.documentation.fragment.editplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.PlanEditEvents;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.core.exercise.ExerciseDetailsFragment;
import com.gardaria.android.core.model.BaseExercise;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.StoredExercise;
import com.gardaria.android.core.model.dao.ExerciseRepository;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.transactions.ExerciseTransactionBuilder;
import com.gardaria.android.core.view.MainActivity;
import com.gardaria.android.core.view.element.SelectionHeader;
import com.gardaria.android.exercise.list.ExerciseSelectionAdapter;
import com.gardaria.android.items.ValueItem;
import com.gardaria.android.util.TranslationUtil;

import com.squareup.otto.Subscribe;

import java.util.List;

public class AlternativeExerciseSelectionFragment extends AbstractPlanEditSelectionFragment<RelativeLayout> implements AdapterView.OnItemClickListener {

    /**
     * Built lazily by refreshExerciseList; once it is non-null, calls with doRefresh false reuse
     * it instead of querying again.
     */
    private ExerciseSelectionAdapter exerciseAdapter;
    private TextView emptyMessageView;
    /**
     * Related exercises in the order handed to the adapter; onItemClick and infoButtonClicked
     * index it by row position.
     */
    private List<StoredExercise> storedExercises;
    private ExerciseRepository exerciseCopier;
    /**
     * Read from and saved to the arguments under "categoryTypeEnum", and passed on to the details
     * and training group screens.
     */
    private PlanStatus categoryType;
    private SelectionHeader selectionHeader;

    /**
     * The rows come from the first exercise of the builder's second exercise container: its id is
     * looked up, and findRelated on the found exercise gives the list. If the lookup returns null,
     * a ValidationException is reported and the adapter and list stay as they were.
     */
    private void refreshExerciseList(boolean doRefresh) {
        if (exerciseAdapter == null || doRefresh) {
            StoredExercise storedExercise = this.exerciseCopier.getExerciseById(this.transactionBuilder.getSecondExerciseContainer().getExercises().get(0).getExerciseId());
            if (storedExercise != null) {
                this.storedExercises = this.exerciseCopier.findRelated(storedExercise);
                exerciseAdapter = new ExerciseSelectionAdapter(getActivity(), this.storedExercises);
            } else {
                TrackingLogger.reportException(new ValidationException("Can not find storedExercise for selection : " + this.transactionBuilder.getSecondExerciseContainer().getExercises().get(0).getHash()));
            }
        }
        if (exerciseAdapter != null) {
            // The adapter and click listener are set on every call, not only when the adapter is
            // new, so a list view found again in onCreateView gets them too.
            listView.setAdapter(exerciseAdapter);
            exerciseAdapter.notifyDataSetChanged();
            listView.setOnItemClickListener(this);
        }
        // The empty message shows both when the lookup failed (list still null) and when
        // findRelated returned no exercises.
        if (this.storedExercises == null || this.storedExercises.size() <= 0) {
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the list's scroll position with the selection state, so restoreListScrollPosition
        // can restore it when the fragment is initialised again.
        saveListScrollPosition();
        // Keeps the category type so initFragment can restore it when the fragment is initialised
        // again.
        arguments.putSerializable("categoryTypeEnum", this.categoryType);
    }

    private void setupHeader() {

        // This screen has no confirm or close action; ExerciseEditValuesFragment shows and enables
        // both buttons again in showBottomButtons.
        viewController.getFilterConfirmButton().setVisibility(View.GONE);
        viewController.getFilterConfirmButton().setClickable(false);
        viewController.getFilterCloseButton().setVisibility(View.GONE);
        viewController.getFilterCloseButton().setClickable(false);

        viewController.hideFilter();
        viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.plan_edit_change_exercise, true));
    }

    private void restoreListScrollPosition() {
        restoreScrollPosition(listView);
    }

    private void saveListScrollPosition() {
        saveScrollPosition(listView);
    }


    /**
     * Otto event from a row's info button: the item's tag must be the Integer row index into
     * storedExercises, or the cast or the lookup fails.
     */
    @Subscribe
    public void infoButtonClicked(ValueItem valuesItem) {
        ExerciseDetailsFragment exerciseDetailFragment = ExerciseDetailsFragment.newInstance(this.storedExercises.get((Integer) valuesItem.getTag()), this.transactionBuilder, categoryType);
        AppContextHolder.getActivity().showFragment(exerciseDetailFragment);
    }


    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        BaseExercise excercise = this.storedExercises.get(position);
        transactionBuilder.setExercise(excercise);
        // Body-weight exercises go first to ExerciseUseAdditionalWeightSelectionFragment; all
        // others go straight to ExerciseEditValuesFragment with the same builder.
        AbstractPlanEditSelectionFragment valuesSelectionFrag = excercise.isBodyWeightExercise()
                ? ExerciseUseAdditionalWeightSelectionFragment.newInstance(transactionBuilder)
                : ExerciseEditValuesFragment.newInstance(transactionBuilder);
        AppContextHolder.getActivity().showFragment(valuesSelectionFrag);
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        // Without the key, categoryType keeps its current value, which is null on a fresh
        // instance.
        if (arguments.containsKey("categoryTypeEnum")) {
            this.categoryType = (PlanStatus) arguments.get("categoryTypeEnum");
        }
        this.exerciseCopier = new ExerciseRepository();
        setupHeader();
        refreshExerciseList(false);
        // Restored after the adapter is set, so the saved position applies to a filled list.
        restoreListScrollPosition();
        selectionHeader.setTitle(TranslationUtil.getStringMaybeUpper(R.string.find_different_exercise, true));
        selectionHeader.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlanEditEvents.otherExerciseToExchange(transactionBuilder.getSecondExerciseContainer());
                MainActivity activity = AppContextHolder.getActivity();
                activity.showFragment(TrainingGroupSelectionFragment.newInstance(transactionBuilder, categoryType));
            }
        });
        viewController.showToolbar();
        viewController.showBackButton();
    }

    @Override
    public void refreshContent() {
        ScreenEvents.logPlanEditExchangeExercise();
    }

    public static AlternativeExerciseSelectionFragment newInstance(ExerciseTransactionBuilder builder, PlanStatus categoryType) {
        AlternativeExerciseSelectionFragment f = new AlternativeExerciseSelectionFragment();
        Bundle b = new Bundle();
        b.putParcelable("transaction_builder", builder);
        b.putSerializable("categoryTypeEnum", categoryType);
        f.setArguments(b);
        return f;
    }

    @Override
    public RelativeLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflateView(R.layout.plan_edit_alternative_exercise_selection, container);
        findListView();
        // The header is added after inflation, so it becomes the last child of the layout;
        // initFragment later sets its title and action.
        this.selectionHeader = new SelectionHeader(contentView);
        contentView.addView(selectionHeader.getView());
        emptyMessageView = (TextView) contentView.findViewById(R.id.plan_edit_alternative_exercise_selection__no_entries);
        return contentView;
    }


}
