/*
 * Shows the saved user comments of the one to three exercises in an exercise container, each in a
 * slot labelled A, B or C, and opens the comment input screen when a slot is tapped. The
 * constructor inflates the layout and binds one slot per exercise. Binding a slot loads its
 * comment through UserCommentBusiness, keeps it in a field, writes it to the slot's text view and
 * attaches a click listener. Each listener first logs an analytics event chosen from the plan
 * status and input section, then shows UserCommentInputFragment for that exercise's index.
 * setPhase changes the input section that later clicks use.
 */
package com.gardaria.android.documentation.training.usercomment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.CreatePlanEvents;
import com.gardaria.android.analytics.DocumentationEvents;
import com.gardaria.android.analytics.PlanEditEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.filter.InputSection;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.documentation.model.UserComment;
import com.gardaria.android.documentation.model.dao.UserCommentBusiness;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;

public class ExerciseUserCommentView extends BaseWidget<LinearLayout> {
	private UserCommentBusiness commentFactory;
	/**
	 * Comment models for slots A, B and C. Each stays null unless the constructor bound that slot,
	 * so the matching setter and getCommentText need the slot bound first.
	 */
	private UserComment commentA;
	private UserComment commentB;
	private UserComment commentC;

	/**
	 * The listeners read this at click time, so a later setPhase call changes both the logged
	 * event and the mode passed to the input fragment.
	 */
	private InputSection exerciseMode;
	private final PlanStatus sessionState;

	private ExerciseContainer exerciseContainer;

	/**
	 * Translated hint shown in every slot's text view while its comment text is empty.
	 */
	private String placeholder;

	public ExerciseUserCommentView(ExerciseContainer exerciseContainer,
			PlanStatus sessionState, InputSection exerciseMode) {
		super();

		this.exerciseContainer = exerciseContainer;
		this.sessionState = sessionState;
		this.exerciseMode = exerciseMode;

		this.commentFactory = new UserCommentBusiness();
		this.placeholder = TranslationUtil
				.getString(R.string.usercomment_placeholder);

		view = inflateView(R.layout.docu_exercise_user_comment, null);

		ArrayList<Exercise> exercises = exerciseContainer.getExercises();

		// A count other than 1, 2 or 3 binds no slot and leaves all comment fields null. Only the
		// single-exercise case keeps the titles hidden.
		switch (exercises.size()) {
		case 3:
			bindExerciseA(exercises.get(0), true);
			bindExerciseB(exercises.get(1));
			bindExerciseC(exercises.get(2));
			break;
		case 2:
			bindExerciseA(exercises.get(0), true);
			bindExerciseB(exercises.get(1));
			break;
		case 1:
			bindExerciseA(exercises.get(0), false);
			break;
		}

	}

	private void bindExerciseA(Exercise exercise, boolean showTitle) {
		// Init Model
		UserComment comment = commentFactory.getCommentForExercise(exercise);

		// Init Comment
		this.commentA = comment;
		this.setCommentA(comment.getText());

		// With several exercises, slot A shows its own title and only its container opens the
		// input for index 0. With one exercise the title stays hidden, the container is made
		// non-clickable, and a tap anywhere on the widget opens the input instead.
		if (showTitle) {
			// Bind Title
			TextView titleView = (TextView) view
					.findViewById(R.id.docu_exercise_user_comment__title_exercise1);
			// The letter follows the container order: index 0 is A, 1 is B and 2 is C.
			titleView.setText("A " + exercise.getTitle());
			titleView.setVisibility(View.VISIBLE);
			((TextView) view
					.findViewById(R.id.docu_exercise_user_comment__title))
					.setTextColor(context.getResources().getColor(
							R.color.loox_blue_grey_dark));

			// This container is only clickable when there are multiple
			// exercises
			view.findViewById(
					R.id.docu_exercise_user_comment__container_exercise1)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							performExerciseAction();
							UserCommentInputFragment fragment = UserCommentInputFragment
									.newInstance(exerciseContainer, 0,
											sessionState, exerciseMode);
							// Index 0 tells the input fragment which exercise of the container to
							// edit.
							AppContextHolder.getActivity().clearFragment(
									fragment);
						}

					});
		} else {
			view.findViewById(
					R.id.docu_exercise_user_comment__container_exercise1)
					.setClickable(false);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					performExerciseAction();
					UserCommentInputFragment fragment = UserCommentInputFragment
							.newInstance(exerciseContainer, 0, sessionState,
									exerciseMode);
					AppContextHolder.getActivity().clearFragment(fragment);
				}
			});
		}

	}

	/**
	 * Public so edited text can be written back. It updates both the model and the visible text,
	 * and needs slot A to be bound.
	 */
	public void setCommentA(String text) {
		commentA.setText(text);

		TextView textView = (TextView) view
				.findViewById(R.id.docu_exercise_user_comment__text_exercise1);

		textView.setHintTextColor(context.getResources().getColor(
				R.color.loox_grey_dark));
		textView.setHint(placeholder);
		textView.setText(text);
	}

	private void bindExerciseB(Exercise exercise) {
		// Init Model
		UserComment comment = commentFactory.getCommentForExercise(exercise);

		// Init Comment
		this.commentB = comment;
		this.setCommentB(comment.getText());

		TextView titleView = (TextView) view
				.findViewById(R.id.docu_exercise_user_comment__title_exercise2);
		titleView.setText("B " + exercise.getTitle());

		// Slot B's container is made visible only here, so it appears only when a second exercise
		// exists.
		view.findViewById(R.id.docu_exercise_user_comment__container_exercise2)
				.setVisibility(View.VISIBLE);

		view.findViewById(R.id.docu_exercise_user_comment__container_exercise2)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						performExerciseAction();
						UserCommentInputFragment fragment = UserCommentInputFragment
								.newInstance(exerciseContainer, 1, sessionState,
										exerciseMode);
						AppContextHolder.getActivity().clearFragment(fragment);
					}
				});
	}

	private void setCommentB(String text) {
		commentB.setText(text);

		TextView textView = (TextView) view
				.findViewById(R.id.docu_exercise_user_comment__text_exercise2);

		textView.setHintTextColor(context.getResources().getColor(
				R.color.loox_grey_dark));
		textView.setHint(placeholder);
		textView.setText(text);
	}

	private void bindExerciseC(Exercise exercise) {
		// Init Model
		UserComment comment = commentFactory.getCommentForExercise(exercise);

		// Init Comment
		this.commentC = comment;
		this.setCommentC(comment.getText());

		TextView titleView = (TextView) view
				.findViewById(R.id.docu_exercise_user_comment__title_exercise3);
		titleView.setText("C " + exercise.getTitle());

		view.findViewById(R.id.docu_exercise_user_comment__container_exercise3)
				.setVisibility(View.VISIBLE);

		view.findViewById(R.id.docu_exercise_user_comment__container_exercise3)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						performExerciseAction();
						UserCommentInputFragment fragment = UserCommentInputFragment
								.newInstance(exerciseContainer, 2, sessionState,
										exerciseMode);
						AppContextHolder.getActivity().clearFragment(fragment);
					}
				});
	}

	/**
	 * Picks the analytics event for a note tap. ARCHIVE and CREATE share one event. ACTIVE splits
	 * by input section: EDIT and DATA_INPUT have their own events, while MUSCULATURE, PLAN_PRESET
	 * and EXECUTION pass the section as an id. Any other status or section logs nothing, but the
	 * tap still opens the input.
	 */
	private void performExerciseAction() {
		if (sessionState.equals(PlanStatus.ARCHIVE)
				|| sessionState.equals(PlanStatus.CREATE)) {
			CreatePlanEvents.clickNoteButton();
		} else {
			if (sessionState.equals(PlanStatus.ACTIVE)) {
				if (exerciseMode.equals(InputSection.EDIT)) {
					PlanEditEvents.logNoteClick();
				} else if (exerciseMode.equals(InputSection.DATA_INPUT)) {
					DocumentationEvents.clickNote();
				} else if (exerciseMode.equals(InputSection.MUSCULATURE)
						|| exerciseMode.equals(InputSection.PLAN_PRESET)
						|| exerciseMode.equals(InputSection.EXECUTION)) {
					DocumentationEvents.clickNoteWithId(exerciseMode);
				}
			}
		}

	}

	private void setCommentC(String text) {
		commentC.setText(text);

		TextView textView = (TextView) view
				.findViewById(R.id.docu_exercise_user_comment__text_exercise3);

		textView.setHintTextColor(context.getResources().getColor(
				R.color.loox_grey_dark));
		textView.setHint(placeholder);
		textView.setText(text);
	}

	/**
	 * Returns only slot A's text and needs at least one bound exercise.
	 */
	public String getCommentText() {
		return this.commentA.getText();
	}

	/**
	 * Affects only clicks made afterwards; nothing already shown is rebound.
	 */
	public void setPhase(InputSection exerciseMode) {
		this.exerciseMode = exerciseMode;
	}
}
