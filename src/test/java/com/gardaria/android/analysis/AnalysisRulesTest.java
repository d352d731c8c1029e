/*
 * Checks the calculations behind the analysis screens directly on the model classes, without going
 * through any screen. BMI values come from a User with gender and height plus one weight point.
 * History ranges and daily series come from a HistoryRangeCalculator reading body weights stored
 * in a fresh database. Set totals and week growth come from exercises built by the helpers at the
 * bottom; these wire each set to its exercise, and each exercise through a container to a training
 * that is or isn't marked for analysis.
 */
package com.gardaria.android.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.gardaria.android.AppLauncher;
import com.gardaria.android.analysis.body.model.BodyAnalysisBusiness;
import com.gardaria.android.analysis.body.model.BodyAnalysisDataPoint;
import com.gardaria.android.analysis.exercise.model.ExerciseAnalysisCombination;
import com.gardaria.android.analysis.exercise.model.ExerciseAnalysisCombinationWeek;
import com.gardaria.android.analysis.model.AnalysisTimeRange;
import com.gardaria.android.analysis.model.AnalysisType;
import com.gardaria.android.analysis.model2.DataPoint;
import com.gardaria.android.analysis.shared.model.AnalysisHistoryGraphDataSource;
import com.gardaria.android.analysis.shared.model.series.HistoryRangeCalculator;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.ExerciseContainer;
import com.gardaria.android.core.model.ExerciseSet;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.User;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.d.a.bmi.BmiCategory;
import com.gardaria.android.d.a.bodymeasure.BodyMassIndex;
import com.gardaria.android.exception.AppException;
import com.gardaria.android.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the analysis screens rest on, in the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisRulesTest {

    /**
     * One day in milliseconds, 86,400,000; the long literal keeps products such as 30 * DAY in
     * long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void bmiClassesDependOnGenderAndMissingInputsAreFlagged() {
        // 80 kg at 180 cm is 24.7: normal for a man, over for a woman (their limits differ)
        assertEquals(24.7f, bmi(TargetGender.MALE, 180, 80f).getBmi(), 0.001f);
        assertEquals(BmiCategory.NORMAL, bmi(TargetGender.MALE, 180, 80f).getCategory());
        assertEquals(BmiCategory.OVER, bmi(TargetGender.FEMALE, 180, 80f).getCategory());
        // 60 kg at 180 cm is 18.5, under for a man; 60 kg at 170 cm is 20.8, normal for a woman.
        // 110 kg at 180 cm is 34.0, obesity; 110 kg at 160 cm is 43.0, massive obesity.
        assertEquals(BmiCategory.UNDER, bmi(TargetGender.MALE, 180, 60f).getCategory());
        assertEquals(BmiCategory.NORMAL, bmi(TargetGender.FEMALE, 170, 60f).getCategory());
        assertEquals(BmiCategory.OBESITY, bmi(TargetGender.MALE, 180, 110f).getCategory());
        assertEquals(BmiCategory.MASSIVEOBESITY, bmi(TargetGender.FEMALE, 160, 110f).getCategory());
        assertEquals(0, bmi(TargetGender.MALE, 180, 80f).getFlags());
        // flags: 1 weight, 2 height, 4 gender
        BodyMassIndex noGender = bmi(TargetGender.NOTSET, 180, 80f);
        assertEquals(4, noGender.getFlags());
        assertEquals(BmiCategory.UNDEFINED, noGender.getCategory());
        // Height 0 and no weight point set bits 1 and 2, giving 3; with neither user nor point,
        // all three bits give 7.
        assertEquals(3, bmi(TargetGender.MALE, 0, null).getFlags());
        assertEquals(7, new BodyMassIndex(null, null).getFlags());
    }

    @Test
    public void historyRangesAndGapsBetweenStoredValues() throws Exception {
        // Starts from an empty database, so only the two weights stored below feed the calculator.
        AppLauncher.freshDatabase();
        BodyAnalysisBusiness business = new BodyAnalysisBusiness();
        long noon = DateUtil.noonTodayMillis();
        business.createOrUpdate(weight(noon - 4 * DAY, 80f));
        business.createOrUpdate(weight(noon - 2 * DAY, 84f));
        HistoryRangeCalculator calculator = new HistoryRangeCalculator(new AnalysisHistoryGraphDataSource(AnalysisType.BODYWEIGHT));
        DateTime end = new DateTime(noon);

        // The week range reaches six days back so that, counting the end day, it covers seven
        // days; the month and three-month ranges reach 28 and 84 days back.
        assertEquals(end.minusDays(6), calculator.getRangeStart(AnalysisTimeRange.WEEK, end));
        assertEquals(end.minusDays(28), calculator.getRangeStart(AnalysisTimeRange.MONTH, end));
        assertEquals(end.minusDays(84), calculator.getRangeStart(AnalysisTimeRange.THREEMONTHS, end));
        // the first value is less than a week old: "all" shows a week
        assertEquals(end.minusDays(6), calculator.getRangeStart(AnalysisTimeRange.ALL, end));

        // one point a day: nothing before the first value, a line between two values, the last
        // value carried to the end
        List<DataPoint> series = calculator.getDataPoints(end.minusDays(5), end, 0);
        // Values and selection flags are copied into plain lists so each whole series can be
        // compared in one assertion.
        List<Float> values = new ArrayList<>();
        List<Boolean> stored = new ArrayList<>();
        for (DataPoint point : series) {
            values.add(point.getValue());
            stored.add(point.isSelected());
        }
        // Days −5 to 0: day −5 has no value yet and day −4 has the stored 80. Day −3 gets 82,
        // halfway between 80 and 84, and day −2 has the stored 84. Days −1 and 0 carry 84 forward.
        // Only the two stored days are selected.
        assertEquals(Arrays.asList(null, 80f, 82f, 84f, 84f, 84f), values);
        assertEquals(Arrays.asList(false, true, false, true, false, false), stored);

        business.createOrUpdate(weight(noon - 30 * DAY, 90f));
        // Once a value older than a week exists, the "all" range starts exactly at that value's
        // date instead of a week back.
        assertEquals(new DateTime(noon - 30 * DAY), calculator.getRangeStart(AnalysisTimeRange.ALL, end));
    }

    @Test
    public void setsCombineByExerciseTypeAndOnlyAnalysedContainersCount() {
        // light and heavy count as done while notDone keeps the default status; all three belong
        // to one analysed exercise. The 100 kg set sits in an exercise whose training is not used
        // for analysis.
        ExerciseSet light = set(20f, 10, ExerciseSet.STATUS_COMPLETED);
        ExerciseSet heavy = set(30f, 8, ExerciseSet.STATUS_STARTED);
        ExerciseSet notDone = set(50f, 1, ExerciseSet.STATUS_DEFAULT);
        ExerciseAnalysisCombination squat = combination(exercise(1, true, notDone, light, heavy),
                exercise(1, false, set(100f, 10, ExerciseSet.STATUS_COMPLETED)));

        // weight x repetitions of the analysed sets: 50 + 200 + 240
        assertEquals(490f, squat.getTotalWeight(), 0f);
        // For type 1 the type-dependent total equals the weight total; repetitions are 1 + 10 + 8
        // = 19, with the unanalysed 10 left out.
        assertEquals(490f, squat.getTotalByExerciseType(), 0f);
        assertEquals(19, squat.getTotalRepetitions());
        // sets with status 0 are skipped until a set has been done, then the best value wins
        assertSame(heavy, squat.getBestSet());
        // When the only set has the default status there is no best set at all, so null comes back
        // rather than that 50 kg set.
        assertNull(combination(exercise(1, true, set(50f, 1, ExerciseSet.STATUS_DEFAULT))).getBestSet());

        // type 2 adds the weights alone and has no repetitions
        ExerciseAnalysisCombination weightOnly = combination(exercise(2, true, set(20f, 10, 2), set(30f, 8, 2)));
        // 20 + 30 = 50; the repetitions 10 and 8 are ignored for this type.
        assertEquals(50f, weightOnly.getTotalWeight(), 0f);
        assertEquals(0, weightOnly.getTotalRepetitions());
        // type 4 counts repetitions
        assertEquals(18f, combination(exercise(4, true, set(-1f, 10, 2), set(-1f, 8, 2))).getTotalByExerciseType(), 0f);
    }

    @Test
    public void weekGrowthIsRelativeToTheReferenceWeek() throws Exception {
        ExerciseAnalysisCombinationWeek first = week(exercise(1, true, set(20f, 10, 2), set(20f, 10, 2)));
        ExerciseAnalysisCombinationWeek later = week(exercise(1, true, set(25f, 10, 2), set(25f, 10, 2)));

        // The numbers match the ratio to the reference week minus one: 25 against 20 gives 0.25,
        // 20 against 25 gives −0.2, and equal repetitions give 0.
        assertEquals(0.25f, later.getWeightGrowthRelativeTo(first), 0.0001f);
        assertEquals(0f, later.getRepetitionsGrowthRelativeTo(first), 0f);
        assertEquals(-0.2f, first.getWeightGrowthRelativeTo(later), 0.0001f);
        try {
            // no cardio in the reference week: there is nothing to compare against
            later.getDurationGrowthRelativeTo(first);
            fail();
        } catch (AppException expected) {
        }
        // a week without analysed sets is not documented
        assertFalse(week(exercise(1, false, set(20f, 10, 2))).isDocumented());
    }

    /**
     * Builds a BMI from a user with the given gender and height and, unless weight is null, one
     * body-weight point dated now. A null weight leaves the point itself null, which the flags
     * report as bit 1.
     */
    private static BodyMassIndex bmi(TargetGender gender, float height, Float weight) {
        User user = new User();
        user.setGenderAsEnum(gender);
        user.setHeight(height);
        BodyAnalysisDataPoint point = weight == null ? null : weight(DateUtil.currentMillis(), weight);
        return new BodyMassIndex(user, point);
    }

    /**
     * A body-weight point with a date and a quantity in kilograms; also used to store dated values
     * through BodyAnalysisBusiness.
     */
    private static BodyAnalysisDataPoint weight(long date, float kg) {
        BodyAnalysisDataPoint point = new BodyAnalysisDataPoint(AnalysisType.BODYWEIGHT);
        point.setDate(date);
        point.setQuantity(kg);
        return point;
    }

    private static ExerciseSet set(float weight, int repetitions, int status) {
        ExerciseSet set = new ExerciseSet();
        set.setWeight(weight);
        set.setRepetitions(repetitions);
        set.setStatus(status);
        return set;
    }

    /**
     * Links each set back to its exercise, and the exercise through a container to a training
     * whose analysis flag decides whether combinations count it.
     */
    private static Exercise exercise(int type, boolean analysed, ExerciseSet... sets) {
        TrainingContainer training = new TrainingContainer();
        training.setUsedForAnalysis(analysed);
        ExerciseContainer container = new ExerciseContainer();
        container.setTrainingContainer(training);
        Exercise exercise = new Exercise();
        exercise.setExerciseType(type);
        exercise.setExerciseContainer(container);
        exercise.setSets(Arrays.asList(sets));
        for (ExerciseSet set : sets) {
            set.setExercise(exercise);
        }
        return exercise;
    }

    /**
     * Copies the exercises into an ArrayList rather than handing over the fixed-size Arrays.asList
     * view.
     */
    private static ExerciseAnalysisCombination combination(Exercise... exercises) {
        ExerciseAnalysisCombination combination = new ExerciseAnalysisCombination();
        combination.setExecutedExercises(new ArrayList<>(Arrays.asList(exercises)));
        return combination;
    }

    /**
     * A week holding one combination of the single exercise, enough for the growth and documented
     * checks.
     */
    private static ExerciseAnalysisCombinationWeek week(Exercise exercise) {
        ExerciseAnalysisCombinationWeek week = new ExerciseAnalysisCombinationWeek();
        week.setExerciseCombinations(new ArrayList<>(Arrays.asList(combination(exercise))));
        return week;
    }
}
