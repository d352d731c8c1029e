/*
 * Edits the free-text note of one exercise in an exercise container loaded by id from the fragment
 * arguments. initFragment sets up the toolbar, the keyboard and, for multi-exercise containers,
 * next and previous navigation; showExercise then loads the current exercise's comment into the
 * input. Each text change is written back through UserCommentBusiness right away, while the
 * confirm button only logs an analytics event chosen from plan status and comment type, hides the
 * keyboard and navigates back. onPause stores the container id, index and comment type back into
 * the arguments.
 */
package com.gardaria.android.documentation.training.usercomment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.CreatePlanEvents;
import com.gardaria.android.analytics.DocumentationEvents;
import com.gardaria.android.analytics.PlanEditEvents;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.filter.InputSection;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.core.view.element.CustomFontEditTextView;
import com.gardaria.android.documentation.model.UserComment;
import com.gardaria.android.documentation.model.dao.UserCommentBusiness;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.util.TranslationUtil;

public class UserCommentInputFragment extends AbstractFragment<LinearLayout> {
    private CustomFontEditTextView commentInput;

    /**
     * Position in the container's exercise list; the navigation buttons wrap it around and onPause
     * saves it.
     */
    private int exerciseIndex;
    private UserComment userComment;

    private InputSection commentType;
    private UserCommentBusiness userCommentRepository;
    private ExerciseContainer exerciseContainer;
    private Exercise exercise;
    /**
     * Plan status and input section passed by newInstance; saveAndExit branches on both to pick
     * the analytics event.
     */
    private PlanStatus categoryType;

    @Override
    protected void initFragment() {
        if (arguments.containsKey("categoryEnum")) {
            categoryType = (PlanStatus) arguments.getSerializable("categoryEnum");
        }

        viewController.setTitle(TranslationUtil.getStringMaybeUpper(R.string.note, true));
        viewController.getFilterConfirmButton().setVisibility(View.VISIBLE);
        viewController.showToolbar();
        // Navigating back waits 400 ms after the keyboard is hidden. Nothing is persisted here,
        // because the text watcher has already saved each edit.
        viewController.getFilterConfirmButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
                hideKeyboard();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppContextHolder.getActivity().navigateBack();
                    }
                }, 400);
            }
        });

        final ExerciseContainerBusiness ecRepository = new ExerciseContainerBusiness();
        exerciseContainer = ecRepository.getById(arguments.getInt("arg_exerciseContainer_id"));
        exerciseIndex = arguments.getInt("arg_exercise_number");
        userCommentRepository = new UserCommentBusiness();

        // A missing container or exercise list counts as zero exercises, which leaves navigation
        // hidden; showExercise still reads the container, so it must exist.
        final int exerciseCount = exerciseContainer != null && exerciseContainer.getExercises() != null ? exerciseContainer.getExercises().size() : 0;
        if (exerciseCount > 1) {
            viewController.getNextButton().setVisibility(View.VISIBLE);
            viewController.getPreviousButton().setVisibility(View.VISIBLE);
            viewController.getNextButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Wraps around: with 3 exercises, next from index 2 gives 0, and previous from
                    // 0 gives 2.
                    exerciseIndex++;
                    if (exerciseIndex >= exerciseCount) {
                        exerciseIndex = 0;
                    }
                    DocumentationEvents.clickPreviewNext();
                    showExercise();
                }
            });
            viewController.getPreviousButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    exerciseIndex--;
                    if (exerciseIndex < 0) {
                        exerciseIndex = exerciseCount - 1;
                    }
                    DocumentationEvents.clickPreviewNext();
                    showExercise();
                }
            });
        }

        commentType = (InputSection) arguments.getSerializable("CommentType");
        commentInput = (CustomFontEditTextView) contentView.findViewById(R.id.docu_usercomment_input__text);
        commentInput.setFocusable(true);
        commentInput.requestFocus();
        // Posted so that it runs after the view is attached: it forces the soft keyboard open and
        // places the cursor after the existing text.
        commentInput.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) AppContextHolder.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                commentInput.setSelection(commentInput.getText().length(), commentInput.getText().length());
            }
        });

        showExercise();
    }

    /**
     * The argument keys written here must match those read in initFragment and rewritten in
     * onPause.
     */
    public static UserCommentInputFragment newInstance(final ExerciseContainer exerciseContainer, final int exerciseIndex, final PlanStatus categoryType, final InputSection commentType) {
        UserCommentInputFragment fragment = new UserCommentInputFragment();
        Bundle args = new Bundle();
        args.putInt("arg_exerciseContainer_id", exerciseContainer.getId());
        args.putInt("arg_exercise_number", exerciseIndex);
        args.putSerializable("categoryEnum", categoryType);
        args.putSerializable("CommentType", commentType);
        fragment.setArguments(args);
        return fragment;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) AppContextHolder.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
    }


    @Override
    public LinearLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflateView(R.layout.docu_usercomment_input, container);
        return this.contentView;
    }

    /**
     * exerciseIndex must lie within the exercise list; the exercise title is shown only when the
     * container holds more than one exercise.
     */
    private void showExercise() {
        exercise = exerciseContainer.getExercises().get(exerciseIndex);
        if (exerciseContainer.getExercises().size() > 1) {
            final TextView title = (TextView) contentView.findViewById(R.id.docu_usercomment_input__title);
            title.setVisibility(View.VISIBLE);
            title.setText(exercise.getTitle());
        }

        // userComment is replaced before setText, so any watcher triggered by setText writes the
        // newly loaded text into the new comment instead of copying it into another exercise's
        // comment.
        userComment = userCommentRepository.getCommentForExercise(exercise);
        String currentComment = userComment.getText();
        commentInput.setText(currentComment);
        commentInput.setHint(TranslationUtil.getString(R.string.usercomment_placeholder));
        commentInput.setHintTextColor(this.getContext().getResources().getColor(R.color.loox_grey_dark));
        // A watcher is added on every showExercise call. It reads the userComment field, so it
        // saves into the comment currently shown.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Saves after each edit, so the comment persists even when the fragment is left
                // without the confirm button.
                userComment.setText(commentInput.getText().toString());
                userCommentRepository.saveComment(userComment);
            }
        });
        commentInput.post(new Runnable() {
            @Override
            public void run() {
                commentInput.setSelection(commentInput.getText().length(), commentInput.getText().length());
            }
        });
    }

    @Override
    public void refreshContent() {

    }

    /**
     * Writes the current state into the arguments so that a recreated fragment reopens on the same
     * exercise and comment type.
     */
    @Override
    public void onPause() {
        super.onPause();
        arguments.putInt("arg_exerciseContainer_id", exerciseContainer.getId());
        arguments.putInt("arg_exercise_number", exerciseIndex);
        arguments.putSerializable("CommentType", commentType);
        hideKeyboard();
    }

    /**
     * Only logs events. For ACTIVE plans the event depends on where the note was opened from; for
     * example, ACTIVE with EDIT logs the plan-edit event. Status and type combinations not matched
     * here log nothing.
     */
    private void saveAndExit() {

        if (categoryType.equals(PlanStatus.ARCHIVE) || categoryType.equals(PlanStatus.CREATE)) {
            CreatePlanEvents.clickNoteUserImages();

        } else if (categoryType.equals(PlanStatus.ACTIVE)) {

            //from EditMode
            if (commentType.equals(InputSection.EDIT)) {
                PlanEditEvents.logNoteUserImagesClick();

                //from data input
            } else if (commentType.equals(InputSection.DATA_INPUT)) {
                DocumentationEvents.clickFinish();

            } else if (commentType.equals(InputSection.MUSCULATURE) || commentType.equals(InputSection.PLAN_PRESET) || commentType.equals(InputSection.EXECUTION)) {
                DocumentationEvents.clickFinishWithId(commentType);
            }
        }
    }
}
