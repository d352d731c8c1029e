/*
 * Displays one training day of a plan as rows of exercises grouped under their training
 * containers, and lets the user step through the plan's days or start the plan. The day is fetched
 * asynchronously by index from a TrainingDayList. loadDay's success callback feeds showDay, which
 * renders the rows, the header with its day arrows and the duration and count subtitle. The plan
 * id, the day index and the expert-recommendation fields travel in the arguments bundle:
 * newInstance or onPause writes them and initFragment reads them back. The footer button either
 * posts a PlanUpdatedEvent or hands over to PlanOverwriteController when another plan is current.
 */
package com.gardaria.android.browse.plan;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.ScreenEvents;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.ExerciseContainerBusiness;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.view.AbstractFragment;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.activation.PlanManager;
import com.gardaria.android.plan.TrainingDayList;
import com.gardaria.android.dialog.LoadingDialogManager;
import com.gardaria.android.dialog.PlanOverwriteController;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.f.event.PlanPairEvent;
import com.gardaria.android.f.event.PlanUpdatedEvent;
import com.gardaria.android.exception.NetworkStatusHandler;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.FormatUtil;
import com.gardaria.android.util.TranslationUtil;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;

public class TrainingDayFragment extends AbstractFragment<RelativeLayout> implements View.OnClickListener {

    /**
     * Parent of all rendered rows; renderExercises clears and refills it for each shown day.
     */
    private LinearLayout exerciseList;
    private TrainingPlan plan;
    private TrainingDay day;
    /**
     * Source of the plan's days, created in initFragment from the stored id. loadDay, the arrows
     * and the header all read from it.
     */
    private TrainingDayList dayProvider;
    private Button footerButton;
    /**
     * Holds either a database id or an API id, as isDbPlan tells; onPause stores it under the
     * matching key.
     */
    private int planId;
    /**
     * Zero-based index of the shown day; the title shows it plus one.
     */
    private int dayIndex;
	private boolean isDbPlan = false;
    /**
     * Copied from the plan in newInstance and applied again to each loaded day's plan in showDay.
     */
    private boolean isExpertRecommendation;
    private String expertRecommendationType;
    
    @Override
    public RelativeLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.contentView = inflateView(R.layout.plan_exercise_list, container);
        return this.contentView;
    }

    /**
     * Rebuilds the list for this.day and skips training containers without exercise containers.
     * exerciseCount counts exercise containers across the whole day, not exercises, so numbering
     * continues between training containers: three groups in the first container are numbered 01
     * to 03, and the next container starts at 04.
     */
    private void renderExercises() {
        this.exerciseList.removeAllViews();
        int exerciseCount = 0;
        
        for (TrainingContainer trainingContainer : day.getTrainingContainer()) {
            if (trainingContainer.getExerciseContainer().size() > 0) {
                RelativeLayout exerciseHeader = inflateViewAs(R.layout.exercise_list_trainingcontainer_row, exerciseList, RelativeLayout.class);
                this.exerciseList.addView(exerciseHeader);

                // From the second non-empty training container on, a spacer is placed right after
                // its header.
                if (exerciseCount > 0) {
                	this.exerciseList.addView(createSpacer());
                }

                TextView trainingTitle = (TextView)exerciseHeader.findViewById(R.id.plan_training_day_row_view__trainingTitle);
                trainingTitle.setText(trainingContainer.getTitle().toUpperCase(Locale.getDefault()));

                ExerciseContainerBusiness exerciseContainerBusiness = new ExerciseContainerBusiness();
                final ArrayList<ExerciseContainer> exerciseContainerList = trainingContainer.getExerciseContainer();
                // The loop below iterates the list handed to sortContainers, so the order shown
                // depends on that call sorting the list in place.
                exerciseContainerBusiness.sortContainers(exerciseContainerList);

                for (final ExerciseContainer exerciseContainer: exerciseContainerList) {

                    exerciseCount++;

                    LinearLayout view = inflateViewAs(R.layout.browse_exercise_list_row, exerciseList, LinearLayout.class);
                    this.exerciseList.addView(view);
                    
                    ViewGroup container = (ViewGroup)view.findViewById(R.id.browse_exercise_list_row__container);
                    container.addView(createSpacer());

                    // One exercise gets a plain numbered row. Two or three form a lettered A/B/C
                    // group where only the A row carries the number and the container's method.
                    // Any other size adds no exercise rows, but the counter has already advanced
                    // and the container still gets its spacer and click listener.
                    switch (exerciseContainer.getExercises().size()) {
                        case 1:
                            addSingleExerciseRow(container,exerciseContainer.getExercises().get(0),exerciseCount);
                            break;
                        case 2:
                            addExerciseARow(container, exerciseContainer.getExercises().get(0),exerciseCount,exerciseContainer.getMethod());
                            addExerciseBRow(container,exerciseContainer.getExercises().get(1));
                            break;
                        case 3:
                            addExerciseARow(container, exerciseContainer.getExercises().get(0),exerciseCount,exerciseContainer.getMethod());
                            addExerciseBRow(container,exerciseContainer.getExercises().get(1));
                            addExerciseCRow(container,exerciseContainer.getExercises().get(2));
                            break;
                    }

                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // dayIndex is read when the row is tapped, so it is the day shown at
                            // that moment.
                            ExerciseDetailsFragment exerciseDetails = ExerciseDetailsFragment.newInstance(exerciseContainer, dayIndex);
                            AppContextHolder.getActivity().showFragment(exerciseDetails);
                        }
                    });
                }
            }
        }
    }

	private View createSpacer() {
		return inflateViewAs(R.layout.base_horizontal_spacer, this.exerciseList, View.class);
	}
    
    /**
     * Hides the content, shows the loading dialog and asks dayProvider for the day at dayIndex. On
     * success the day is stored and rendered by showDay. On success or failure the content is
     * shown again and the dialog hidden, and failures also go to the shared network message
     * handler. The promise is returned so initFragment can add its scroll restore.
     */
    private org.jdeferred.Promise<TrainingDay, Message, Double> loadDay() {
        contentView.setVisibility(View.GONE);
        LoadingDialogManager.showLoadingOnMain();
        org.jdeferred.Promise<TrainingDay, Message, Double> promise = dayProvider.getItemAsync(dayIndex);
        promise.done(new DoneCallback<TrainingDay>() {
            @Override
            public void onDone(TrainingDay result) {
            	day = result;
                showDay(day);
            }
        });
        promise.always(new AlwaysCallback<TrainingDay, Message>() {
            @Override
            public void onAlways(org.jdeferred.Promise.State reason, TrainingDay result, Message failureResult) {
                contentView.setVisibility(View.VISIBLE);
                LoadingDialogManager.hideLoading();
            }
        });
        promise.fail(NetworkStatusHandler.messageHandler);
        return promise;
    }

    /**
     * Moves forward with wrap-around: with 5 days, index 4 becomes 5, which is not below 5, so it
     * wraps to 0. The saved scroll offset is cleared before loading.
     */
    private void showNextDay() {
        clearScrollPosition();
        dayIndex = dayIndex + 1;
        if (dayIndex >= dayProvider.getTotalCount()) {
            dayIndex = 0;
        }
        loadDay();
    }

    /**
     * Moves back with wrap-around: index 0 becomes -1 and is set to the last day, 4 when there are
     * 5.
     */
    private void showPreviousDay() {
        clearScrollPosition();
        dayIndex = dayIndex - 1;
        if (dayIndex < 0) {
            dayIndex = dayProvider.getTotalCount() - 1;
        }
        loadDay();
    }

	/**
	 * With no current plan, the footer button is made unclickable so a second tap cannot post
	 * again, and a PlanUpdatedEvent carrying this.plan is posted; eventPlanActivate takes that
	 * event type. Otherwise PlanOverwriteController is built with the current plan and this one.
	 */
	private void startPlan() {
        TrainingPlan currentPlan = new TrainingPlanRepository().getCurrentPlan();
		if (currentPlan == null) {
            this.footerButton.setClickable(false);
            EventBus.post(new PlanUpdatedEvent(this.plan));
        } else {
            new PlanOverwriteController(getActivity(), currentPlan, this.plan);
        }
	}

	/**
	 * The customized icon appears only when the day has changes and its plan was not created by
	 * the user. Otherwise any earlier icon is cleared, which matters when stepping between days.
	 */
	private void updateCustomizedIcon() {
        boolean hasChanges = new TrainingDayManager().hasChanges(this.day);
		if (hasChanges && !this.day.getTrainingPlan().isCreatedByUser()) {
        	viewController.setTitleIcon(R.drawable.icon_cutomized_small);
        } else {
        	viewController.clearTitleIcon();
        }
	}
    
    /**
     * The footer button is wired to this fragment's onClick and labelled from plan_begin.
     */
    private void setupFooterButton() {
        this.footerButton = (Button)this.contentView.findViewById(R.id.general_blue_footer_button);
        this.footerButton.setOnClickListener(this);
        this.footerButton.setText(TranslationUtil.getStringMaybeUpper(R.string.plan_begin, true));
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Pending day requests are cancelled before the state is written back into the arguments
        // for initFragment.
        this.dayProvider.cancel();
        this.arguments.putInt("position", dayIndex);
        
        // Only save ApiId or DbId, not both!
        if (isDbPlan) {
        	this.arguments.putInt("planDbId", planId);
        } else {
        	this.arguments.putInt("planApiId", planId);
        }
        
        this.arguments.putBoolean("isExpertRecommendation", isExpertRecommendation);
        this.arguments.putString("expertRecommendationType", expertRecommendationType);
        
        View scrollView = this.contentView.findViewById(R.id.scrollView);
        saveScrollPosition(scrollView);
        PlanManager.unregister();
    }

    /**
     * Bus handler: passes the first item of the pair event to PlanManager.replacePlan.
     */
    @Subscribe
    public void eventArchivatePlan(PlanPairEvent event) {
    	PlanManager.getInstance().replacePlan(event.getFirst());
    }

    /**
     * Receives the event type that startPlan posts and passes its plan to PlanManager.switchPlan.
     */
    @Subscribe
    public void eventPlanActivate(PlanUpdatedEvent event) {
    	PlanManager.getInstance().switchPlan(event.getPlan());
    }

    @Override
    public void onClick(View v) {
        // updateHeader wires the arrows only when more than one day is loaded; setupFooterButton
        // wires the footer button.
        switch (v.getId()) {
            case R.id.global_titlebar__next_button:
                showNextDay();
                break;
            case R.id.global_titlebar__previous_button:
                showPreviousDay();
                break;
            case R.id.general_blue_footer_button:
                startPlan();
                break;
        }
    }

    /**
     * The footer button and row container are looked up and dayProvider is created before loadDay,
     * because loadDay reads dayProvider and its success path renders into exerciseList. A missing
     * position reads as 0, the first day.
     */
    @Override
    protected void initFragment() {
        this.setupFooterButton();
    	
        this.exerciseList = (LinearLayout) this.contentView.findViewById(R.id.exercise_row_container);
        // planDbId wins whenever it is present. onPause writes only one of the two ids, so a
        // restored fragment reads from the same source it used before.
        if (arguments.containsKey("planDbId")) {
            planId = this.arguments.getInt("planDbId");
            // TrainingDayList gets 1 for a database id and 0 for an API id.
            dayProvider = new TrainingDayList(1, planId);
            isDbPlan = true;
        } else {
            planId = this.arguments.getInt("planApiId");
            dayProvider = new TrainingDayList(0, planId);
			isDbPlan = false;
        }
        
        dayIndex = arguments.getInt("position");
        isExpertRecommendation = this.arguments.getBoolean("isExpertRecommendation");
        expertRecommendationType = this.arguments.getString("expertRecommendationType");
        
        // The scroll restore is attached here and not in loadDay, so only the first load restores
        // the saved offset; arrow navigation starts from a cleared one.
        org.jdeferred.Promise<TrainingDay, Message, Double> promise = loadDay();
        promise.done(new DoneCallback<TrainingDay>() {
            @Override
            public void onDone(TrainingDay result) {
                View scrollView = contentView.findViewById(R.id.scrollView);
                restoreScrollPosition(scrollView);
            }
        });
    }

    @Override
    public void refreshContent() {
    	ScreenEvents.logPlanExerciseList();
    }

    /**
     * C row of a three-exercise group: like the B row, it shows the type container, hides the
     * number and prefixes C) to the title before uppercasing.
     */
    private void addExerciseCRow(ViewGroup container, Exercise exercise) {
        RelativeLayout exerciseRow = inflateViewAs(R.layout.exercise_list_content, container, RelativeLayout.class);
        container.addView(exerciseRow);

        String exerciseTitle = ("C) " + exercise.getTitle()).toUpperCase(Locale.getDefault());

        TextView exerciseTitleText = (TextView)exerciseRow.findViewById(R.id.exercise_list_content_exerciseTitle);
        exerciseTitleText.setText(exerciseTitle);

        View typeContainer = exerciseRow.findViewById(R.id.exercise_list_content__exerciseTypeContainer);
        typeContainer.setVisibility(View.VISIBLE);

        View exerciseContainerNumber = exerciseRow.findViewById(R.id.exercise_list_content_exerciseNumber);
        exerciseContainerNumber.setVisibility(View.GONE);

        TextView exerciseDetails = (TextView)exerciseRow.findViewById(R.id.exercise_list_content_exerciseDetails);
        exerciseDetails.setText(exercise.getSetDetails());

        this.loadPreviewImage(exercise, exerciseRow);

        updateCustomizedBadge(exercise, exerciseRow);
    }

    /**
     * Archived and user-created plans are stored by database id, plans of any other status by API
     * id. initFragment picks the provider from whichever key is present, and position is the
     * zero-based day to open.
     */
    public static TrainingDayFragment newInstance(TrainingPlan plan, int position) {
        Bundle args = new Bundle();
        
        if (plan.getCategoryTypeEnum().equals(PlanStatus.ARCHIVE) || plan.getCategoryTypeEnum().equals(PlanStatus.CREATE)) {
            args.putInt("planDbId", plan.getId());
        } else {            
            args.putInt("planApiId", plan.getApiId());
        }
        
        args.putBoolean("isExpertRecommendation", plan.isExpertRecommendation());
        args.putString("expertRecommendationType", plan.getRecommendationType());
        
        args.putInt("position", position);

        TrainingDayFragment trainingDayFragment = new TrainingDayFragment();
        trainingDayFragment.setArguments(args);
        
        return trainingDayFragment;
    }

    /**
     * The arrows are hidden when at most one day is loaded, and otherwise shown and routed to
     * onClick. The title uses the one-based index and the total count: index 2 of 5 days gives the
     * workout label followed by 3/5.
     */
    private void updateHeader(TrainingDay day) {
        if (dayProvider.getLoadedItems().size() <= 1) {
            viewController.getNextButton().setVisibility(View.GONE);
            viewController.getPreviousButton().setVisibility(View.GONE);
        } else {
            viewController.getPreviousButton().setVisibility(View.VISIBLE);
            viewController.getNextButton().setVisibility(View.VISIBLE);
            viewController.getPreviousButton().setOnClickListener(this);
            viewController.getNextButton().setOnClickListener(this);
        }

        String title = TranslationUtil.getStringMaybeUpper(R.string.workout, true) + " " + (dayIndex + 1) + "/" + dayProvider.getTotalCount();
        viewController.setTitle(title);        
        
        updateCustomizedIcon();
    }

	/**
	 * The expert-recommendation fields from the arguments are copied onto the day's plan before
	 * anything reads it, since this.plan is what startPlan hands on.
	 */
	public void showDay(TrainingDay day) {
		this.day = day;

		plan = this.day.getTrainingPlan();
		plan.setExpertRecommendation(isExpertRecommendation);
		plan.setRecommendationType(expertRecommendationType);
		
		renderExercises();
		contentView.invalidate();

		updateHeader(this.day);

		TrainingDayManager manager = new TrainingDayManager();
		TextView subtitleSeparator = (TextView) contentView.findViewById(R.id.plan_exercise_list_subtitle_divider);
		TextView subtitleDuration = (TextView) contentView.findViewById(R.id.plan_exercise_list_duration_of_exercises);
		
		// The duration is shown only for a positive value on an unchanged day. Integer division by
		// 60 drops the rest: 1830 gives 30, and 59 gives 0.
		if (day.getDuration() > 0 && !manager.hasChanges(day)) {
			subtitleSeparator.setVisibility(View.VISIBLE);
			subtitleDuration.setVisibility(View.VISIBLE);
			subtitleDuration.setText(TranslationUtil.getFormattedString(R.string.workoutlist_subtitle_duration_in_minutes, new Object[]{day.getDuration() / 60}));
		} else {
			subtitleSeparator.setVisibility(View.GONE);
			subtitleDuration.setVisibility(View.GONE);
		}
		
		TextView exercisesCount = (TextView) contentView.findViewById(R.id.plan_exercise_list_number_of_exercises);
		// Exactly one exercise uses the singular string; every other count, including 0, uses the
		// formatted plural string.
		if (day.getExerciseActualCount() == 1) {
			exercisesCount.setText(TranslationUtil.getString(R.string.workoutlist_subtitle_one_exercise_count));
		} else {
			exercisesCount.setText(TranslationUtil.getFormattedString(R.string.workoutlist_subtitle_exercises_count, new Object[]{day.getExerciseActualCount()}));
		}
	}

    /**
     * Row for a lone exercise: numbered in the sub number view through FormatUtil.padTwoDigits,
     * with the pre-title view hidden.
     */
    private void addSingleExerciseRow(ViewGroup container, Exercise exercise, int exerciseCount) {
        RelativeLayout exerciseRow = inflateViewAs(R.layout.exercise_list_content, container, RelativeLayout.class);
        container.addView(exerciseRow);
        
        TextView exerciseTitleText = (TextView)exerciseRow.findViewById(R.id.exercise_list_content_exerciseTitle);
        exerciseTitleText.setText(exercise.getTitle().toUpperCase(Locale.getDefault()));

        TextView exerciseNumberText = (TextView)exerciseRow.findViewById(R.id.exercise_list_content_exerciseNumber_sub);
        exerciseNumberText.setText(FormatUtil.padTwoDigits(exerciseCount));

        View preExerciseTitle = exerciseRow.findViewById(R.id.exercise_list_content_preExerciseTitle);
        preExerciseTitle.setVisibility(View.GONE);

        TextView exerciseDetails = (TextView)exerciseRow.findViewById(R.id.exercise_list_content_exerciseDetails);
        exerciseDetails.setText(exercise.getSetDetails());
        
        this.loadPreviewImage(exercise, exerciseRow);

        updateCustomizedBadge(exercise, exerciseRow);
    }

    /**
     * A row of a group: puts the method text into the type view only when it is non-empty, shows
     * the type container, carries the group's number and prefixes A) to the title.
     */
    private void addExerciseARow(ViewGroup container, Exercise exercise, int exerciseCount, String exerciseTyp) {
        RelativeLayout exerciseRow = inflateViewAs(R.layout.exercise_list_content, container, RelativeLayout.class);

        if(exerciseTyp != null && !exerciseTyp.isEmpty()) {
            TextView exerciseTypeText = (TextView)exerciseRow.findViewById(R.id.exercise_list_content_exerciseType);
            exerciseTypeText.setText(exerciseTyp.toUpperCase(Locale.getDefault()));
        }
        
        container.addView(exerciseRow);

        String exerciseTitle = ("A) " + exercise.getTitle()).toUpperCase(Locale.getDefault());

        TextView exerciseTitleText = (TextView)exerciseRow.findViewById(R.id.exercise_list_content_exerciseTitle);
        exerciseTitleText.setText(exerciseTitle);

        View typeContainer = exerciseRow.findViewById(R.id.exercise_list_content__exerciseTypeContainer);
        typeContainer.setVisibility(View.VISIBLE);

        TextView exerciseNumberText = (TextView)exerciseRow.findViewById(R.id.exercise_list_content_exerciseNumber);
        exerciseNumberText.setText(FormatUtil.padTwoDigits(exerciseCount));

        TextView exerciseDetails = (TextView)exerciseRow.findViewById(R.id.exercise_list_content_exerciseDetails);
        exerciseDetails.setText(exercise.getSetDetails());

        this.loadPreviewImage(exercise, exerciseRow);

        updateCustomizedBadge(exercise, exerciseRow);
    }

    private void addExerciseBRow(ViewGroup container, Exercise exercise) {
        RelativeLayout exerciseRow = inflateViewAs(R.layout.exercise_list_content, container, RelativeLayout.class);
        container.addView(exerciseRow);

        String exerciseTitle = ("B) " + exercise.getTitle()).toUpperCase(Locale.getDefault());

        TextView exerciseTitleText = (TextView)exerciseRow.findViewById(R.id.exercise_list_content_exerciseTitle);
        exerciseTitleText.setText(exerciseTitle);

        View typeContainer = exerciseRow.findViewById(R.id.exercise_list_content__exerciseTypeContainer);
        typeContainer.setVisibility(View.VISIBLE);

        View exerciseContainerNumber = exerciseRow.findViewById(R.id.exercise_list_content_exerciseNumber);
        exerciseContainerNumber.setVisibility(View.GONE);

        TextView exerciseDetails = (TextView)exerciseRow.findViewById(R.id.exercise_list_content_exerciseDetails);
        exerciseDetails.setText(exercise.getSetDetails());

        this.loadPreviewImage(exercise, exerciseRow);

        updateCustomizedBadge(exercise, exerciseRow);
    }

    /**
     * Marks exercises the user added, but not inside user-created plans, following the exercise
     * back through its containers and day to the plan. It only ever sets the badge visible and
     * relies on each row being freshly inflated for the hidden default.
     */
    private void updateCustomizedBadge(Exercise exercise, RelativeLayout exerciseRow) {
        if (exercise.isAddedByUser() && !exercise.getExerciseContainer().getTrainingContainer().getTrainingDay().getTrainingPlan().isCreatedByUser()) {
        	exerciseRow.findViewById(R.id.exercise_list_content_customized).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a preview image nothing is loaded and the image view keeps its layout content. Both
     * paths use height 90 and the same padding resource; offline, the substitute is a new Image
     * pointing at the small dummy drawable.
     */
    private void loadPreviewImage(Exercise exercise, View exerciseRow) {
        if (exercise.getPreviewImage() != null) {
        	ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();
        	imageOptionsBuilder.setPadding(R.drawable.defaultbild_liste);
        	Image previewImage = exercise.getPreviewImage();

        	// Without a connection, images that are not stored locally are replaced by a placeholder
        	if (!DeviceUtil.isNetworkConnected() && !previewImage.isStoredOnDevice()) {
        		imageOptionsBuilder.setHeight(90);
        		previewImage = new Image();
        		previewImage.setResourceId(R.drawable.icon_dummy_small);
        	} else {
        		imageOptionsBuilder.setHeight(90);
        	}

            ImageView exerciseImage = (ImageView)exerciseRow.findViewById(R.id.exercise_list_content_imageView);
            ImageLoader.loadImage(exerciseImage, previewImage, imageOptionsBuilder.build());
        }
    }

}
