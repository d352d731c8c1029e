/*
 * Builds one scrollable documentation page with the input values for a single set of one or more
 * exercises done together, along with a set label, a user comment, navigation buttons and header
 * texts. The constructor only stores its arguments. The initViews override reads the plan status
 * from the first set, then fills the layout and passes that status to a new InputFieldFactory for
 * each set. setExpanded drives the break timer: expanding shows or clears it, refreshes the fields
 * and posts the set number on the EventBus, and collapsing resets it.
 */
package com.gardaria.android.documentation.training.input;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.analytics.DocumentationEvents;
import com.gardaria.android.context.AppContextHolder;
import com.gardaria.android.f.event.EventBus;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.core.model.filter.InputSection;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.filter.TimerType;
import com.gardaria.android.core.view.element.CustomTextButton;
import com.gardaria.android.documentation.model.CompoundSet;
import com.gardaria.android.documentation.timer.BreakTimerManager;
import com.gardaria.android.documentation.timer.ExerciseTimerController;
import com.gardaria.android.documentation.training.event.IntValueEvent;
import com.gardaria.android.documentation.training.event.SetNumberEvent;
import com.gardaria.android.documentation.training.callback.ExerciseSetCallback;
import com.gardaria.android.documentation.training.usercomment.ExerciseUserCommentView;
import com.gardaria.android.documentation.training.verticalscroll.ScrollViewParent;
import com.gardaria.android.documentation.training.verticalscroll.ScrollPage;
import com.gardaria.android.util.TranslationUtil;
import com.gardaria.android.settings.model.AppSettingBusiness;
import com.gardaria.android.settings.model.AppSettingEnum;
import com.gardaria.android.settings.model.AppSettingOptionEnum;

import java.util.ArrayList;

public class ExerciseInputPage extends ScrollPage {

    /**
     * Callback handed to every input field built for this page; this class never calls it.
     */
    private final ExerciseSetCallback inputMode;

    private TrainingDay trainingDay;

    /**
     * One set per exercise on this page. Index 0 supplies the training day, plan status, set
     * label, comment container and break timer group, so an empty list makes get(0) throw.
     */
    private ArrayList<ExerciseSet> exerciseSets;

    /**
     * Holds only the fields built for the last set, because setupInputValues reassigns it on each
     * pass; setExpanded refreshes just these. It stays null before initViews and when the factory
     * returns null.
     */
    private ArrayList<InputField> inputFields;

    /**
     * Shown in the header and posted in SetNumberEvent; 0 switches the header to the
     * exercise-details title. It is independent of the set label that setSetNumber builds.
     */
    private final int setNumber;
    /**
     * When false, initViews sets up neither the back button nor the next button.
     */
    private final boolean hasNext;

    /**
     * Category type of the training plan. initViews reads it before the inputs and the comment are
     * built, because both receive it.
     */
    private PlanStatus planStatus;

    private int containerIndex;

    public ExerciseInputPage(ExerciseSetCallback inputMode,
                             ArrayList<ExerciseSet> exerciseSets,
                             boolean hasNext, ScrollViewParent parent,
                             int setNumber, int position) {
        super(R.layout.docu_input_exerciseinput, parent);
        this.inputMode = inputMode;
        this.exerciseSets = exerciseSets;
        this.hasNext = hasNext;
        this.setNumber = setNumber;
        // initViews uses this day's container count to decide whether a following page exists.
        this.trainingDay = exerciseSets.get(0).getExercise().getTrainingDay();
        // Index of this page among the training day's exercise containers. The next button posts
        // containerIndex + 1 to open the following page.
        this.containerIndex = position;

    }

    /**
     * Wires the back-to-list button. A click starts the timer inherited from ScrollPage, logs the
     * click, then asks the current activity to navigate back; the button is made visible in either
     * style.
     */
    private void setupBackButton(boolean nextButtonAvailable) {
        CustomTextButton backToListButton =
                (CustomTextButton) view.findViewById(R.id.docu_input_exerciseinput__back_button);

        backToListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimer();
                DocumentationEvents.clickBackToList();
                AppContextHolder.getActivity().navigateBackToList();
            }
        });

        // when the next button is shown as well, the back button uses the outline style
        if (nextButtonAvailable) {
            backToListButton.setOutLineButtonStyle(true);
        }
        backToListButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the break timer for the compound set formed by the first set's container and position,
     * or else empties the timer container. Three conditions must all hold: a rest period above
     * zero, the BreakTimer setting equal to ON (ON is passed as the fallback), and no set of the
     * compound set marked break-timer-done. For example, rest 90 with one set already done clears
     * the container.
     */
    private void setupTimer() {
       ViewGroup timerContainer = (ViewGroup) view.findViewById(R.id.docu_input_exerciseinput__timerContainer);
        CompoundSet compoundSet = new CompoundSet(exerciseSets.get(0).getExercise().getExerciseContainer(), exerciseSets.get(0).getPosition());

        AppSettingOptionEnum breakTimerSetting = new AppSettingBusiness().getSetting(AppSettingEnum.BreakTimer, AppSettingOptionEnum.ON);
        boolean isTimerOn = breakTimerSetting.equals(AppSettingOptionEnum.ON);
        int restPeriod = compoundSet.getExerciseContainer().getRestPeriod();
        boolean isTimerFinished = false;

        // check if timer finished of any set in compoundSet
        for (ExerciseSet set: compoundSet.getExerciseSets()) {
            if(set.isBreakTimerDone()) {
               isTimerFinished = true;
            }
        }

        if(restPeriod > 0 && isTimerOn && !isTimerFinished) {
           BreakTimerManager.getInstance().show(timerContainer, compoundSet);
        }
       else {
            if(timerContainer != null) timerContainer.removeAllViews();
       }
    }

    /**
     * Adds one titled block per set to the values container, each holding the fields the factory
     * built for that set. A null result from the factory leaves that block with only its title.
     */
    private void setupInputValues() {
        LinearLayout exerciseValuesContainer = (LinearLayout) view.findViewById(R.id.docu_input_exerciseinput__input_value_container);

        //for multiple exercises add header
        for (int i = 0; i < exerciseSets.size(); i++) {

            LinearLayout inputsContainer = inflateViewAs(R.layout.inputview_overview_inputcontainer, exerciseValuesContainer, LinearLayout.class);
            exerciseValuesContainer.addView(inputsContainer);

            inputFields = new InputFieldFactory().buildInputs(inputMode, inputsContainer, exerciseSets.get(i), planStatus);

            String exerciseTitle;
            // With several sets, the first three titles get the A, B and C prefixes; a fourth or
            // later set, or a lone set, shows the bare title. For example, two sets give "A
            // <title>" and "B <title>".
            if(exerciseSets.size() > 1) {
                switch (i) {
                    case 0:
                        exerciseTitle = "A " + exerciseSets.get(i).getExercise().getTitle();
                        break;
                    case 1:
                        exerciseTitle = "B " + exerciseSets.get(i).getExercise().getTitle();
                        break;
                    case 2:
                        exerciseTitle = "C " + exerciseSets.get(i).getExercise().getTitle();
                        break;
                    default:
                        exerciseTitle = exerciseSets.get(i).getExercise().getTitle();
                }
            }
            else {
                exerciseTitle = exerciseSets.get(i).getExercise().getTitle();
            }


            TextView exerciseTitleTextView = (TextView)inputsContainer.findViewById(R.id.inputview_values_base__exercise_title);
            exerciseTitleTextView.setText(exerciseTitle);

            LinearLayout valueContainer = (LinearLayout)inputsContainer.findViewById(R.id.inputview_values_base__values_container);

            if (inputFields != null) {
                for (InputField inputField : inputFields) {
                    valueContainer.addView(inputField.getView());
                }
            }
        }
    }

    /**
     * A click resets the break timer, starts the page timer and logs the click before posting the
     * next index; for example, index 2 posts 3.
     */
    private void setupNextButton() {
        Button comfirmButton =
                (CustomTextButton) view.findViewById(R.id.docu_input_exerciseinput__to_next_exercise_button);

        comfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BreakTimerManager.getInstance().reset();
                startTimer();
                DocumentationEvents.clickNextExercise();
                // show next page
                EventBus.post(new IntValueEvent(containerIndex + 1));
            }
        });
        comfirmButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initViews() {
        super.initViews();

        // Must run before setupInputValues and setUserComment, which both pass planStatus on.
        planStatus = exerciseSets.get(0).getExercise().getTrainingDay().getTrainingPlan().getCategoryTypeEnum();

        setSetNumber(exerciseSets);
        setupInputValues();
        setUserComment(exerciseSets.get(0).getExercise().getExerciseContainer());

        // With 4 containers, index 2 gets an outlined back button plus a next button, and index 3
        // gets a plain back button only.
        if(hasNext) {
            if (containerIndex < trainingDay.getAllExerciseContainers().size() - 1) {
                setupBackButton(true);
                setupNextButton();
            } else {
                setupBackButton(false);
            }
        }

        TextView headerText = (TextView) view.findViewById(R.id.scrollview_header_text);
        if(setNumber == 0) {
             headerText.setText(TranslationUtil.getStringMaybeUpper(R.string.exercise_details, true));
        } else {
            headerText.setText(TranslationUtil.getStringMaybeUpper(R.string.values_for_set, true)+" "+String.valueOf(setNumber));
        }

        TextView footerText = (TextView) view.findViewById(R.id.scrollview_footer_text);
        footerText.setText(TranslationUtil.getStringMaybeUpper(R.string.next_set, true));
    }

    @Override
    public void onViewReady() {}

    @Override
    public void onPhaseChanged() {

    }

    @Override
    public TimerType getPhaseType() {
        return TimerType.BREAK_TIMER;
    }

    /**
     * Reports the page as timed only while no break timer is running.
     */
    @Override
    public boolean isTimed() { return !BreakTimerManager.getInstance().isTimerRunning();  }

    /**
     * Builds the label "set n/total" from the first set: its zero-based position plus one, over
     * the set count of its exercise, so position 2 of 4 sets gives 3/4. The local setNumber
     * shadows the field, so the constructor value is not used here.
     */
    private void setSetNumber(ArrayList<ExerciseSet> exerciseSets) {

        TextView setTextView = (TextView) view.findViewById(R.id.docu_input_exerciseinput__set_number);

        int setNumber = exerciseSets.get(0).getPosition() + 1;
        int totalSets = exerciseSets.get(0).getExercise().getSets().size();

        String setText =  TranslationUtil.getStringMaybeUpper(R.string.exercise_set, true) + " " + setNumber + "/" + totalSets;
        setTextView.setText(setText);
    }

    /**
     * Clears the container before adding a new comment view, so a repeated initViews does not
     * stack comments.
     */
    private void setUserComment(ExerciseContainer container) {
        LinearLayout commentVerticalLinearLayout = (LinearLayout) view.findViewById(R.id.docu_input_exerciseinput__user_comment_container);
        commentVerticalLinearLayout.removeAllViews();

        ExerciseUserCommentView exerciseUserCommentView = new ExerciseUserCommentView(container, planStatus, InputSection.DATA_INPUT);
        commentVerticalLinearLayout.addView(exerciseUserCommentView.getView());
    }

    /**
     * Expanding shows or clears the break timer, refreshes the kept fields, posts setNumber and
     * restarts the exercise timer; collapsing only resets the break timer.
     */
    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);

        if(expanded) {
            setupTimer();
            if (inputFields != null) {
                for (InputField field : inputFields)
                    field.refresh();
            }
            EventBus.post(new SetNumberEvent(setNumber));
          ExerciseTimerController.getInstance().restart();
        } else {
            BreakTimerManager.getInstance().reset();
        }

    }

}
