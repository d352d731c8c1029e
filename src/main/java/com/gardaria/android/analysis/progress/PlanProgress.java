/*
 * Computes a training plan's progress figures once, in the constructor. These are completion
 * percentages for documented days and exercises, and a comparison of weight, repetitions and
 * duration between the first documented week and an end week picked from the plan's edited week.
 * The constructor builds week and exercise combinations through ExerciseCombinationBuilder and
 * picks the two weeks, then runs computeProgress and computeComparison; the latter reads both
 * weeks. Getters only return stored results. With a null plan nothing is computed, so flags stay
 * false, ints 0 and Integer results null.
 */
package com.gardaria.android.analysis.progress;

import com.gardaria.android.analysis.exercise.model.ExerciseAnalysisCombination;
import com.gardaria.android.analysis.exercise.model.ExerciseAnalysisCombinationWeek;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.TrainingPlan;
import com.gardaria.android.core.model.dao.TrainingDayManager;
import com.gardaria.android.core.model.dao.TrainingPlanRepository;
import com.gardaria.android.exception.AppException;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.analysis.exercise.combination.ExerciseCombinationBuilder;
import com.gardaria.android.util.MathUtil;

import java.util.ArrayList;

public class PlanProgress {

  private TrainingPlan plan;
  private ExerciseCombinationBuilder builder;
  private ArrayList<ExerciseAnalysisCombination> combinations = new ArrayList<ExerciseAnalysisCombination>();
  private ArrayList<ExerciseAnalysisCombinationWeek> weeks = new ArrayList<ExerciseAnalysisCombinationWeek>();

  // Erstbestimmung
  private int startWeight;
  private int startRepetitions;
  private int startDuration;
  private int startWeekNumber;

  // Endbestimmung
  private int endWeight;
  private int endRepetitions;
  private int endDuration;
  private int endWeekNumber;

  // Diff
  private boolean weightAvailable;
  private boolean repetitionsAvailable;
  private boolean durationAvailable;
  private boolean comparable;
  private boolean insufficientData;

  /**
   * Growth ratios times 100, rounded by MathUtil.roundHalfUp; null when not computed or when the
   * growth call threw AppException.
   */
  private Integer weightGrowthPercent;
  private Integer repetitionsGrowthPercent;
  private Integer durationGrowthPercent;

  private Integer targetPercent;
  private String documentedRatio;
  private Integer documentedPercent;
  private String completedRatio;
  private Integer completedPercent;

  /**
   * The two weeks being compared: the earliest week with data, and the end week chosen by
   * findPreviousWeek.
   */
  private ExerciseAnalysisCombinationWeek firstDocumentedWeek;
  private ExerciseAnalysisCombinationWeek previousWeek;

  public PlanProgress(TrainingPlan plan) {

    this(plan, new ExerciseCombinationBuilder());
  }

  /**
   * Order matters: the weeks must exist before the two reference weeks are searched, and
   * computeComparison needs both reference weeks and the builder.
   */
  public PlanProgress(TrainingPlan plan, ExerciseCombinationBuilder combinationBuilder) {

    this.plan = plan;
    // A null plan returns early, leaving the builder null and every result at its default.
    if (this.plan == null) {
      return;
    }

    this.builder = combinationBuilder;
    this.weeks = this.builder.getWeekCombinations(this.plan);
    this.combinations = this.builder.buildCombinations(this.plan);

    this.previousWeek = findPreviousWeek();
    this.firstDocumentedWeek = findFirstDocumentedWeek();

    this.computeProgress();
    this.computeComparison();

  }

  /**
   * Picks the comparison end week using the plan's edited week number as a 1-based index into
   * weeks; e.g. edited week 3 selects weeks.get(2). That week is used if it is documented.
   * Otherwise its previous week is used, unless that is the first documented week, which would
   * compare a week with itself. A number of 0, a missing predecessor or a self-referencing
   * predecessor yields null.
   */
  private ExerciseAnalysisCombinationWeek findPreviousWeek() {

    int weekNumber = new TrainingDayManager().getEditedWeek(this.plan);
    if (weekNumber == 0) return null;
    ExerciseAnalysisCombinationWeek week;

    // A number beyond the list size is reported as a ValidationException and treated as no end
    // week, so get is never called out of range.
    if (weeks.size() < weekNumber) {
      TrackingLogger.reportException(new ValidationException("Plan has lower recommendation as copiedTrainingWeeks"));
      return null;
    }

    week = weeks.get(weekNumber - 1);
    boolean weekHasExercises = week.isDocumented();
    if (week.getPreviousWeek() == null) return null;
    if (week == week.getPreviousWeek()) return null;
    if (weekHasExercises) {
      return week;
    } else if (week.getPreviousWeek() != week.getFirstDocumentedWeek()) {
      return week.getPreviousWeek();
    }

    return null;
  }

  /**
   * Read from the last week of the list. An empty list yields null, which computeComparison later
   * marks as insufficient data.
   */
  private ExerciseAnalysisCombinationWeek findFirstDocumentedWeek() {

    // first week in series with acutal data
    if (weeks.size() > 0) {
      return weeks.get(weeks.size() - 1).getFirstDocumentedWeek();
    }

    return null;
  }

  /**
   * Sets comparable and insufficientData. Then, for each metric whose exercise types occur in the
   * plan, it marks that metric available and records start, end and growth. insufficientData is
   * true only when the first documented week is missing or undocumented. A missing or undocumented
   * end week makes the result not comparable without flagging insufficient data. Early returns
   * leave every available flag false.
   */
  private void computeComparison() {

    this.insufficientData = false;

    // check if we have documented data
    comparable = true;
    if (this.firstDocumentedWeek == null || !this.firstDocumentedWeek.isDocumented()) {
      this.comparable = false;
      this.insufficientData = true;
      return;
    } else if (this.previousWeek == null || !this.previousWeek.isDocumented()) {
      this.comparable = false;
      return;
    }

    // durationGrowthPercent
    Float floatValue;
    this.durationAvailable = false;
    if (this.builder.hasExerciseTypes(this.plan, new int[]{Exercise.EXERCISE_TYPE_5})) {
      this.durationAvailable = true;

      // The growth ratio becomes a percent before rounding, e.g. 0.125 becomes 12.5. An
      // AppException leaves growth null, but the start and end totals below are still filled.
      try {
        floatValue = this.previousWeek.getDurationGrowthRelativeTo(this.firstDocumentedWeek);
        this.durationGrowthPercent = MathUtil.roundHalfUp(floatValue * 100);
      } catch (AppException e) {
        this.durationGrowthPercent = null;
      }

      this.startDuration = MathUtil.roundHalfUp(this.firstDocumentedWeek.getTotalDuration());
      this.endDuration = MathUtil.roundHalfUp(this.previousWeek.getTotalDuration());
    }

    this.weightAvailable = false;
    // A plan can qualify for several metrics at once; EXERCISE_TYPE_1, 3 and 6 count toward both
    // weight and repetitions.
    if (this.builder
      .hasExerciseTypes(this.plan, new int[]{Exercise.EXERCISE_TYPE_1, Exercise.EXERCISE_TYPE_2, Exercise.EXERCISE_TYPE_3, Exercise.EXERCISE_TYPE_6})) {
      this.weightAvailable = true;

      // growth
      try {
        floatValue = this.previousWeek.getWeightGrowthRelativeTo(this.firstDocumentedWeek);
        this.weightGrowthPercent = MathUtil.roundHalfUp(floatValue * 100);
      } catch (AppException e) {
        this.weightGrowthPercent = null;
      }

      this.startWeight = MathUtil.roundHalfUp(this.firstDocumentedWeek.getTotalWeight());
      this.endWeight = MathUtil.roundHalfUp(this.previousWeek.getTotalWeight());
    }

    this.repetitionsAvailable = false;
    if (this.builder.hasExerciseTypes(this.plan, new int[]{Exercise.EXERCISE_TYPE_4, Exercise.EXERCISE_TYPE_7, Exercise.EXERCISE_TYPE_1, Exercise.EXERCISE_TYPE_3, Exercise.EXERCISE_TYPE_6})) {
      this.repetitionsAvailable = true;

      try {
        floatValue = this.previousWeek.getRepetitionsGrowthRelativeTo(this.firstDocumentedWeek);
        this.repetitionsGrowthPercent = MathUtil.roundHalfUp(floatValue * 100);
      } catch (AppException e) {
        this.repetitionsGrowthPercent = null;
      }

      this.startRepetitions = MathUtil.roundHalfUp(this.firstDocumentedWeek.getTotalRepetitions());
      this.endRepetitions = MathUtil.roundHalfUp(this.previousWeek.getTotalRepetitions());
    }

    // Week numbers are read from any exercise of any combination in each week.
    this.startWeekNumber = this.firstDocumentedWeek.getAnyExerciseCombination().getAnyExercise().getWeek();
    this.endWeekNumber = this.previousWeek.getAnyExerciseCombination().getAnyExercise().getWeek();
  }

  /**
   * Fills the two completion figures as floored percentages plus a count/total text. Example: 7 of
   * 12 days edited gives 58.33, floored to 58, with the ratio "7/12". A zero total makes the float
   * division NaN or infinite, which the int cast turns into 0 or Integer.MAX_VALUE.
   */
  private void computeProgress() {

    TrainingPlanRepository repository = new TrainingPlanRepository();

    this.targetPercent = repository.getCompletionPercent(this.plan);

    int dayCount = builder.countDays(this.plan);
    int countEditedDays = builder.countEditedDays(this.plan);

    // round down
    this.documentedPercent = (int) Math.floor((countEditedDays * 100f / dayCount));
    this.documentedRatio = countEditedDays + "/" + dayCount;

    int exercisesTotal = repository.getCopiedExerciseCount(this.plan);
    int exercisesCompleted = repository.countDocumentedExercises(this.plan);

    this.completedPercent = (int) Math.floor((exercisesCompleted * 100f / exercisesTotal));
    this.completedRatio = exercisesCompleted + "/" + exercisesTotal;
  }

  public int getStartDuration() {

    return this.startDuration;
  }

  public Integer getDurationGrowthPercent() {

    return this.durationGrowthPercent;
  }

  public int getEndDuration() {

    return this.endDuration;
  }

  public String getCompletedRatio() {

    return this.completedRatio;
  }

  public Integer getCompletedPercent() {

    return this.completedPercent;
  }

  public int getStartWeekNumber() {

    return this.startWeekNumber;
  }

  public int getEndWeekNumber() {

    return this.endWeekNumber;
  }

  public Integer getTargetPercent() {

    return targetPercent;
  }

  public int getStartRepetitions() {

    return this.startRepetitions;
  }

  public Integer getRepetitionsGrowthPercent() {

    return this.repetitionsGrowthPercent;
  }

  public int getEndRepetitions() {

    return this.endRepetitions;
  }

  public ArrayList<ExerciseAnalysisCombination> getCombinations() {

    return this.combinations;
  }

  public int getStartWeight() {

    return this.startWeight;
  }

  public Integer getWeightGrowthPercent() {

    return weightGrowthPercent;
  }

  public int getEndWeight() {

    return endWeight;
  }

  public String getDocumentedRatio() {

    return documentedRatio;
  }

  public Integer getDocumentedPercent() {

    return this.documentedPercent;
  }

  public boolean isComparable() {

    return comparable;
  }

  public boolean isDurationAvailable() {

    return durationAvailable;
  }

  public boolean isRepetitionsAvailable() {

    return repetitionsAvailable;
  }

  public boolean isWeightAvailable() {

    return weightAvailable;
  }

  public boolean isInsufficientData() {

    return insufficientData;
  }
}
