/*
 * Abstract base for exercise list rows. Each row shows up to three exercises of one container in
 * layouts A, B and C, handles a horizontal swipe that reveals an edit area, and turns taps into
 * EventBus events. bindViews must run first, because it resets the swipe state and finds the
 * content and edit views that swipeOpen, recycle and the button setup methods use. Opening slides
 * the content left by the widths of the buttons already set up, and recycle slides it back to 0.
 * The left button posts ExerciseContainerEvent, while the right button and the delete icon post
 * ExerciseDeleteEvent with different delete types.
 */
package com.gardaria.android.exercise.list.item;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.transactions.EditPlanTransaction;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.core.view.c.CircleProgressView;
import com.gardaria.android.core.view.c.PercentageProgressView;
import com.gardaria.android.exercise.list.event.ExerciseContainerEvent;
import com.gardaria.android.exercise.list.event.ExerciseDeleteEvent;
import com.gardaria.android.ui.animation.AnimationController;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.FormatUtil;

import androidx.core.view.ViewCompat;

import java.util.Locale;

/**
 * Parent class that hosts all common exercise row content.
 */
public abstract class ExerciseRowView<T extends View> extends BaseWidget<T> implements RowView {

    /**
     * Containers for the first, second and third exercise. They must be non-null before the bind
     * methods run, and layoutA is used by every bind method through logWorkoutFinish.
     */
    protected RelativeLayout layoutA;
    protected RelativeLayout layoutB;
    protected RelativeLayout layoutC;
    protected ExerciseContainer exerciseContainer;
    private TrainingContainer trainingContainer;
    private View rightButton;
    private View leftButton;
    /**
     * Set to DEFAULT by bindViews. It becomes TWEENED_LEFT once an open animation reports, and
     * DEFAULT again once a close animation reports.
     */
    private SwipeState swipeState;
    /**
     * The view that slides horizontally, uncovering editArea behind it.
     */
    private View contentView;
    private View editArea;

    /**
     * posts an {@link ExerciseContainerEvent}.
     */
    private void postExerciseEvent() {
        // Reads the row's containers at tap time, so it reflects the latest setters.
        EventBus.post(new ExerciseContainerEvent(exerciseContainer, trainingContainer));
    }

    @Override
    public void hide() {
        // Returns a swiped row to rest first, then undoes what show set: the delete icon and the
        // left padding. The null checks let it run on layouts without these views.
        recycle();
        final View deleteIcon = view.findViewById(R.id.list_item__delete_icon);
        if (deleteIcon != null) {
            deleteIcon.setVisibility(View.GONE);
        }

        // reset padding
        final View containerView = view.findViewById(R.id.plans_training_day_view_exercise_row__content_container);
        if (containerView != null) {
            containerView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void recycle() {
        // move the current item back.
        if (this.swipeState != SwipeState.DEFAULT) {
            // Animates only a row that is not at DEFAULT, moving translationX back to 0 with a
            // duration argument of 300.
            final AnimationController animation = new AnimationController(this.contentView,
                    View.TRANSLATION_X, 0, 300, new AccelerateDecelerateInterpolator());
            animation.setStateListener(new AnimationController.StateListener() {
                @Override
                public void onStateChanged(final int state) {
                    // On listener state 1 or 3, the edit area is hidden, the listener detaches so
                    // later reports are ignored, and the state returns to DEFAULT. Until then
                    // swipeState keeps its old value.
                    if (state == 1 || state == 3) {
                        ExerciseRowView.this.editArea.setVisibility(View.INVISIBLE);
                        animation.setStateListener(null);
                        ExerciseRowView.this.swipeState = SwipeState.DEFAULT;
                    }
                }
            });
            animation.start();
        }
    }

    /**
     * setup leftButton.
     */
    public void setupLeftButton() {
        // Needs editArea from bindViews. Call it before swipeOpen so this button's width counts in
        // the swipe distance.
        this.leftButton = this.editArea
                .findViewById(R.id.plans_training_day_view_exercise_row_editarea__leftbutton);
        this.leftButton.setVisibility(View.VISIBLE);
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                postExerciseEvent();
            }
        });
        // Below Jelly Bean a touch listener posts on ACTION_UP. Returning true consumes the touch,
        // so the view's own click handling does not run and the event is posted once, not twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.leftButton.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        postExerciseEvent();
                    }
                    return true;
                }
            });
        }

    }

    /**
     * setup rightButton.
     */
    public void setupRightButton() {
        this.rightButton = this.editArea
                .findViewById(R.id.plans_training_day_view_exercise_row_editarea__rightbutton);
        this.rightButton.setVisibility(View.VISIBLE);
        this.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Marks this delete as coming from the swipe area, unlike the delete icon wired in
                // show.
                postDeleteEvent(EditPlanTransaction.DELETE_TYPE.DELETE_BY_ITEM_SWIPE);
            }
        });
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.rightButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        postDeleteEvent(EditPlanTransaction.DELETE_TYPE.DELETE_BY_ITEM_SWIPE);
                    }
                    return true;
                }
            });
        }

    }

    /**
     * @return ExerciseContainer {@link ExerciseContainer}
     */
    public ExerciseContainer getExerciseContainer() {
        return this.exerciseContainer;
    }

    /**
     * @return {@link TrainingContainer}
     */
    public TrainingContainer getTrainingContainer() {
        return this.trainingContainer;
    }

    /**
     * bind all views.
     */
    public void bindViews() {
        // Resets the state without moving contentView, so this assumes the content already sits at
        // translation 0.
        this.swipeState = SwipeState.DEFAULT;
        this.contentView = view
                .findViewById(R.id.plans_training_day_view_exercise_row__content);
        this.editArea = view.findViewById(R.id.plans_training_day_list_editarea);
        this.editArea.setVisibility(View.INVISIBLE);
        // Flags the row as having transient state, which framework list containers check before
        // recycling a view.
        ViewCompat.setHasTransientState(view, true);
    }

    /**
     * Opens the swipe area.
     */
    public void swipeOpen() {
        // Works as a toggle: a row at DEFAULT opens, and a row in any other state is sent back
        // through recycle.
        if (this.swipeState == SwipeState.DEFAULT) {
            this.editArea.setVisibility(View.VISIBLE);
            // Example: a right button 120 px wide and a left button 80 px wide give margin -200,
            // sliding the content 200 px left. A button not set up adds nothing, and getWidth
            // returns 0 before layout.
            int margin = 0;
            if (this.rightButton != null) {
                margin -= this.rightButton.getWidth();
            }
            if (this.leftButton != null) {
                margin -= this.leftButton.getWidth();
            }
            final AnimationController animation = new AnimationController(this.contentView,
                    View.TRANSLATION_X, margin, 300, new AccelerateDecelerateInterpolator());
            animation.setStateListener(new AnimationController.StateListener() {
                @Override
                public void onStateChanged(final int state) {
                    // The state becomes TWEENED_LEFT only when the listener reports 1 or 3. A
                    // second swipeOpen during the animation still sees DEFAULT.
                    if (state == 1 || state == 3) {
                        animation.setStateListener(null);
                        ExerciseRowView.this.swipeState = SwipeState.TWEENED_LEFT;
                    }
                }
            });
            animation.start();
        } else {
            recycle();
        }
    }

    /**
     * closes the editarea if open.
     */
    public void closeIfSwiped() {
        // close current item and move back.
        if (this.swipeState != SwipeState.DEFAULT) {
            recycle();
        }
    }

    @Override
    public void show() {
        final View deleteIcon = view.findViewById(R.id.list_item__delete_icon);
        // Unlike hide, this assumes the delete icon and the content container exist in the layout.
        deleteIcon.setVisibility(View.VISIBLE);
        deleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                postDeleteEvent(EditPlanTransaction.DELETE_TYPE.DELETE_BY_ICON_CLICK);
            }
        });

        // older platforms also handle the tap through the touch listener
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            deleteIcon.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        postDeleteEvent(EditPlanTransaction.DELETE_TYPE.DELETE_BY_ICON_CLICK);
                    }
                    return true;
                }
            });
        }

        final View containerView = view.findViewById(R.id.plans_training_day_view_exercise_row__content_container);
        // Indents the content by 35 dp converted to pixels. hide sets this padding back to 0.
        containerView.setPadding(DeviceUtil.dpToPixelsBoxed(35), 0, 0, 0);
    }

    public void setExerciseContainer(final ExerciseContainer exerciseContainer) {
        this.exerciseContainer = exerciseContainer;
    }

    public enum SwipeState {
        TWEENED_LEFT, TWEENED_RIGHT, DEFAULT;
    }

    /**
     * percentage is a fraction scaled by 100. Example: 0.456 shows the layer with 45. For 0.004,
     * 0.4 is above 0, so the layer shows but the view gets 0 after the int cast. Zero or a
     * negative value makes the layer invisible.
     */
    protected void setCompletionProgress(final float percentage) {
        final LinearLayout checkmarkLayer = (LinearLayout) view.findViewById(R.id.exercise_complete_layer);
        if ((100 * percentage) > 0) {
            checkmarkLayer.setVisibility(View.VISIBLE);
            final int mainColor = LooxApplication.getAppContext().getResources().getColor(R.color.loox_grey_dark);
            final int centerColor = LooxApplication.getAppContext().getResources().getColor(R.color.loox_white);
            final PercentageProgressView checkmark = new PercentageProgressView(78, mainColor, centerColor, 18, CircleProgressView.LineWidth.DEFAULT_LINE);
            // A new progress view is built on every call, and clearing first keeps only one in the
            // layer.
            checkmarkLayer.removeAllViews();
            checkmarkLayer.addView(checkmark.getView());
            checkmark.setPercentage((int) (100 * percentage));
            checkmark.refresh();
        } else {
            checkmarkLayer.setVisibility(View.INVISIBLE);
        }

        // Runs in both branches so the layer stays above its siblings.
        checkmarkLayer.bringToFront();
    }

    protected void bindExerciseC(Exercise exercise, int number, ImageView imageView) {
        logWorkoutFinish(number);
        // The B and C titles always get their letter prefix. The A title gets one only when the
        // container has more than one exercise.
        String exerciseName = "C) " + exercise.getTitle().toUpperCase(Locale.getDefault());
        ((TextView) layoutC.findViewById(R.id.exercise_list_content_exerciseTitle)).setText(exerciseName);
        ((TextView) layoutC.findViewById(R.id.exercise_list_content_exerciseDetails)).setText(exercise.getSetDetails());
        if (exercise.getPreviewImage() != null) {
            loadImage(imageView, exercise.getPreviewImage());
        }
    }

    protected void bindExerciseB(Exercise exercise, int number, ImageView imageView) {
        logWorkoutFinish(number);
        String exerciseName = "B) " + exercise.getTitle().toUpperCase(Locale.getDefault());
        ((TextView) layoutB.findViewById(R.id.exercise_list_content_exerciseTitle)).setText(exerciseName);
        ((TextView) layoutB.findViewById(R.id.exercise_list_content_exerciseDetails)).setText(exercise.getSetDetails());
        if (exercise.getPreviewImage() != null) {
            loadImage(imageView, exercise.getPreviewImage());
        }
    }

    protected void bindExerciseA(Exercise exercise, int number, ImageView imageView) {
        logWorkoutFinish(number);
        String exerciseName = exercise.getTitle().toUpperCase(Locale.getDefault());
        // A single-exercise container shows the bare uppercased title. Two or more exercises get
        // the A) prefix to match the B) and C) rows.
        if (exerciseContainer.getExercises().size() > 1) {
            exerciseName = "A) " + exerciseName;
        }
        ((TextView) layoutA.findViewById(R.id.exercise_list_content_exerciseTitle)).setText(exerciseName);
        ((TextView) layoutA.findViewById(R.id.exercise_list_content_exerciseDetails)).setText(exercise.getSetDetails());
        if (exercise.getPreviewImage() != null) {
            loadImage(imageView, exercise.getPreviewImage());
        }
    }

    /**
     * Both branches use height 90. When the device is offline and the image is not stored locally,
     * a new Image pointing at a small dummy resource is loaded instead. Reassigning the parameter
     * leaves the caller's Image untouched.
     */
    protected void loadImage(ImageView imageView, Image image) {
        final ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.setPadding(R.drawable.defaultbild_liste);

        if (!DeviceUtil.isNetworkConnected() && !image.isStoredOnDevice()) {
            builder.setHeight(90);
            image = new Image();
            image.setResourceId(R.drawable.icon_dummy_small);
        } else {
            builder.setHeight(90);
        }
        ImageLoader.loadImage(imageView, image, builder.build());
    }

    /**
     * Fills only number and method labels in layoutA, whichever bind method calls it. With one
     * exercise, the number goes into the sub label and the pre-title is hidden. With more than one
     * exercise and a non-empty method, the uppercased method shows in the type container and the
     * number in the main label. With more than one exercise and no method, or with zero exercises,
     * nothing changes.
     */
    public void logWorkoutFinish(int number) {
        int setCount = exerciseContainer.getExercises().size();
        String method = exerciseContainer.getMethod();
        String numberString = FormatUtil.padTwoDigits(number);
        if (setCount == 1) {
            ((TextView) layoutA.findViewById(R.id.exercise_list_content_exerciseNumber_sub)).setText(numberString);
            layoutA.findViewById(R.id.exercise_list_content_preExerciseTitle).setVisibility(View.GONE);
        }

        if (setCount > 1 && (method != null) && !method.isEmpty()) {
            final TextView eTypeE = (TextView) layoutA.findViewById(R.id.exercise_list_content_exerciseType);
            eTypeE.setText(method.toUpperCase(Locale.getDefault()));
            layoutA.findViewById(R.id.exercise_list_content__exerciseTypeContainer).setVisibility(View.VISIBLE);
            ((TextView) layoutA.findViewById(R.id.exercise_list_content_exerciseNumber)).setText(numberString);
        }
    }

    /**
     * Uses the container current at tap time, and the caller supplies the trigger type.
     */
    private void postDeleteEvent(final EditPlanTransaction.DELETE_TYPE deleteType) {
        EventBus.post(new ExerciseDeleteEvent(this.exerciseContainer, deleteType));
    }

    /**
     * Every posted ExerciseContainerEvent reads this value when the tap happens.
     */
    public void setTrainingContainer(final TrainingContainer trainingContainer) {
        this.trainingContainer = trainingContainer;
    }

    @Override
    public T getView() {
        // tag the row with its exercise container
        view.setTag(exerciseContainer);
        // The tag is rewritten on each call, so it matches the container most recently set through
        // setExerciseContainer.
        return super.getView();
    }
}
