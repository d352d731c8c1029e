/*
 * Fills a LinearLayout with one row per workout of a training plan, combining the plan's saved
 * days with the pending edit transactions kept in a CreatePlanBusiness. Rows for saved days come
 * first, then rows for days created by ADD_WORKOUT transactions. Each row shows a title, which a
 * WORKOUT_META transaction can override, and an exercise count. Rows whose day has a
 * DELETE_WORKOUT transaction are left out. Adding or deleting a workout records a transaction,
 * rebuilds every row and then calls the listener, so setListener must run before either can
 * happen.
 */
package com.gardaria.android.creation.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.BaseDao;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.transactions.AbstractPlanTransactionBuilder;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.core.model.transactions.WorkoutTransactionBuilder;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.creation.fragment.ExerciseListFragment;
import com.gardaria.android.creation.model.CreatePlanBusiness;
import com.gardaria.android.context.AppContextHolder;

import java.util.ArrayList;

public class TrainingDayListView extends BaseWidget<LinearLayout> {

	/**
	 * Single holder of the pending transactions; row building, add and delete all read or write
	 * through this instance, so rebuilt rows always reflect edits made here.
	 */
	private CreatePlanBusiness planBusiness;
	private TrainingPlan plan;

	public interface OnPlanChangedListener {
		public void onPlanChanged(TrainingPlan plan);
	}

	private OnPlanChangedListener listener;

	public TrainingDayListView(TrainingPlan plan, ViewGroup view) {
		this.view = (LinearLayout) view;
		this.plan = plan;
		this.planBusiness = new CreatePlanBusiness();
		new TrainingPlanRepository();

		refreshDayViews();
	}

	/**
	 * Nothing is removed here: a DELETE transaction targeting this day and plan is stored, and the
	 * rebuild then leaves out any day that has a DELETE_WORKOUT transaction.
	 */
	private void deleteWorkout(TrainingDay day) {

		WorkoutTransactionBuilder builder = new WorkoutTransactionBuilder(
				AbstractPlanTransactionBuilder.TRANSACTION_ORIGIN.DELETE);
		builder.setTargetWorkoutId(day.getId());
		builder.setTargetPlanId(plan.getId());

		EditPlanTransaction transaction = builder.build();
		planBusiness.createOrUpdateTransaction(transaction);
		refreshDayViews();
		// The listener is called without a null check, so setListener must have run before a
		// delete button can be clicked.
		listener.onPlanChanged(plan);
	}

	public void addWorkout() {

		planBusiness.createNewWorkoutAndTransaction(plan);
		refreshDayViews();
		listener.onPlanChanged(plan);
	}

	public void refreshDayViews() {
		// Every refresh starts from an empty layout, so repeated calls rebuild the rows instead of
		// appending duplicates.
		view.removeAllViews();

		if (plan != null) {
			final TrainingPlan plan2 = plan;

			// Saved days are added in getTrainingDays order; buildDayRow returns null for a day
			// that is pending deletion, and that day gets no row.
			for (TrainingDay day : plan2.getTrainingDays()) {
				View dayView = buildDayRow(day);
				if (dayView != null) {
					view.addView(dayView);
				}
			}
			BaseDao<TrainingDay> trainingDayManager = new TrainingDayManager();

			// Now apply the open transactions that add workouts
			for (EditPlanTransaction transaction : planBusiness
					.getTransactions()) {
				switch (transaction.getTransactionType()) {
				case ADD_WORKOUT:
					final TrainingDay day = trainingDayManager
							.getById(transaction.getTargetWorkoutId());
					// The target workout might not exist
					if (day != null) {
						View dayView = buildDayRow(day);
						if (dayView != null) {
							view.addView(dayView);
						}
					}
					break;
				default:
					break;
				}
			}

			// findViewById returns the first matching button, which is the only row's button when
			// one workout remains; for example, two days plus one pending delete leaves one
			// visible workout, and hiding its button keeps that last workout from being deleted
			// here.
			if (planBusiness.getVisibleWorkoutsAfterTransactions(plan) == 1) {
				View deleteButton = view
						.findViewById(R.id.create_plan_add_training_day_list_row__delete);
				if (deleteButton != null) {
					deleteButton.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Inflates one row for the day, or returns null when a DELETE_WORKOUT transaction targets it;
	 * both loops in refreshDayViews rely on that null.
	 */
	private View buildDayRow(final TrainingDay day) {

		View dayView = inflateViewAs(
				R.layout.create_plan_add_training_day_list_row, view,
				RelativeLayout.class);
		// Content description used by UI tests
		dayView.setContentDescription("ui_test_workout_item_"
				+ day.getPosition());

		dayView.findViewById(
				R.id.create_plan_add_training_day_list_row__delete)
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						deleteWorkout(day);
					}
				});

		// We need to check if the title of the workout has changed in the
		// playlist
		String workoutTitle = day.getTitle();
		boolean titleFromTransaction = false;
		// The title comes from the first WORKOUT_META transaction for this day. The loop goes on
		// so that a DELETE_WORKOUT listed after it is still checked.
		for (EditPlanTransaction transaction : planBusiness.getTransactions()) {
			if (!titleFromTransaction &&
					transaction.getTransactionType().equals(EditPlanTransaction.TYPE.WORKOUT_META) &&
					transaction.getTargetWorkoutId() == day.getId()) {
					// For the display purpose we take the workout title
					// set in the transaction.
					workoutTitle = transaction.getTitle();
					titleFromTransaction = true;
				}
			// Do not add the workout to the workout list if it should be
			// deleted
			if (transaction.getTransactionType().equals(EditPlanTransaction.TYPE.DELETE_WORKOUT) &&
					transaction.getTargetWorkoutId() == day.getId()) {
					return null;
				}
		}

		final TextView titleView = (TextView) dayView
				.findViewById(R.id.create_plan_add_training_day_list_row__workout_title);
		titleView.setText(workoutTitle);

		ArrayList<EditPlanTransaction> transactions = planBusiness.getTransactions(false);
		int numberOfExercises = planBusiness.getNumberOfExercises(transactions, day);

		// Example: 1 exercise shows "1 " plus the singular string, 3 shows "3 " plus the plural
		// string; at 0 the subtitle is left as the layout defines it.
		if (numberOfExercises > 0) {
			String exerciseText = view.getResources().getString(R.string.exercise);
			if (numberOfExercises != 1)
				exerciseText = view.getResources().getString(R.string.exercises);
			String numberOfExercisesNotation = numberOfExercises + " " + exerciseText;

			TextView subTitleView = (TextView) dayView
					.findViewById(R.id.create_plan_add_training_day_list_row__workout_subtitle);
			subTitleView.setText(numberOfExercisesNotation);

		}

		// A click opens the exercise list for this plan and day through the activity held by
		// AppContextHolder.
		dayView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
                ExerciseListFragment fragment = ExerciseListFragment.newInstance(plan, day);
                AppContextHolder.getActivity().clearFragment(fragment);
			}
		});

		return dayView;
	}

	public void setListener(OnPlanChangedListener listener) {
		this.listener = listener;
	}
}
