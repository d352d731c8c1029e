/*
 * Finds the recorded executions of an exercise and groups them by training day for analysis. Each
 * public method passes its own date filter to groupMatchingExercises. That method keeps the
 * available exercises that share the target's set-independent footprint, are documented, belong to
 * a container used for analysis and pass the filter. It then buckets them into a map keyed by the
 * day's noonOf millis. combinationBeforeDate and combinationAfterDate pick the single bucket
 * nearest the reference date, while combinationsBetween returns every bucket in ascending key
 * order; no state is kept between calls.
 */
package com.gardaria.android.analysis.exercise.model.grouping;

import com.gardaria.android.analysis.exercise.model.ExerciseAnalysisCombination;
import com.gardaria.android.core.model.Exercise;
import com.gardaria.android.core.model.TrainingContainer;
import com.gardaria.android.core.model.TrainingDay;
import com.gardaria.android.util.DateUtil;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;
import org.joda.time.base.BaseDateTime;

public class ExerciseGrouper {

    public ExerciseGrouper() {
    }

    /**
     * Appends the exercise to the bucket for its training day, creating an ArrayList bucket the
     * first time a key appears; callers later cast buckets back to ArrayList, so the bucket type
     * must stay ArrayList.
     */
    private void addToGroup(SimpleArrayMap<Long, List<Exercise>> map, TrainingDay trainingDay, Exercise exercise) {
        // Sessions whose start dates give the same noonOf millis share one key, so two workouts on
        // one day that map to the same instant land in one bucket.
        Long dateKey = DateUtil.noonOf(new DateTime(trainingDay.getStartDate())).getMillis();

        List<Exercise> exerciseList = null;
        if (map.containsKey(dateKey)) {
            exerciseList = map.get(dateKey);
        } else {
            exerciseList = new ArrayList<Exercise>();
            map.put(dateKey, exerciseList);
        }

        exerciseList.add(exercise);
    }

    /**
     * Returns the bucket with the latest key among days starting strictly before date, or null
     * when no matching execution exists.
     */
    public ExerciseAnalysisCombination combinationBeforeDate(DateTime date, ArrayList<Exercise> availableExercises, Exercise exercise) {

        final class BeforeFilter implements DateFilter {
            DateTime date;

            public BeforeFilter(ExerciseGrouper exerciseGrouper, DateTime date){
                this.date = date;
            }

            @Override
            public boolean accept(TrainingDay day) {
                DateTime dayDate = new DateTime(day.getStartDate());

                // Strict comparison: a day starting exactly at date is excluded.
                return dayDate.isBefore(this.date);
            }
        }

        /*The structure in which the matches are stored is:
         *<LocalDate1,[EXERCISES EXECUTED ON LocalDate1]>
         *<LocalDate2,[EXERCISES EXECUTED ON LocalDate2]>
         *...
         */
        ArrayMap<Long, List<Exercise>> groupedByDate = groupMatchingExercises(availableExercises, exercise, new BeforeFilter(this, date));


        //If no matching exercise found return null (implying that no execution was found)
        if (groupedByDate.size() == 0) {
            return null;
        }

        // Seeded with the first key; the loop replaces it with any later key, so the result is the
        // maximum whatever the map's iteration order.
        BaseDateTime closestExerciseDate = new DateTime(groupedByDate.keyAt(0));

        for (Long localDate : groupedByDate.keySet()) {

            DateTime date2 = new DateTime(localDate);

            if (date2.isAfter(closestExerciseDate)) {
                closestExerciseDate = date2;
            }

        }

        // The lookup key is rebuilt from closestExerciseDate's millis, which equal the stored key
        // because the DateTime was made from it; the cast holds because addToGroup only creates
        // ArrayList buckets.
        ArrayList<Exercise> combinationExercises = (ArrayList<Exercise>) groupedByDate.get(closestExerciseDate.getMillis());
        ExerciseAnalysisCombination combination = new ExerciseAnalysisCombination();
        combination.setExecutedExercises(combinationExercises);

        return combination;

    }

    /**
     * Returns an empty map, not null, when nothing matches; the filter judges the training day's
     * start date, while the map key is that date's noonOf value.
     */
    private ArrayMap<Long, List<Exercise>> groupMatchingExercises(ArrayList<Exercise> availableExercises, Exercise exercise, DateFilter dateFilter) {

            /*The structure in which the matches are stored is:
             *<LocalDate1,[EXERCISES EXECUTED ON LocalDate1]>
			 *<LocalDate2,[EXERCISES EXECUTED ON LocalDate2]>
			 *...
			 */

        String footprint = exercise
                .getIdentityFootprintWithoutSets();
        ArrayMap<Long, List<Exercise>> groupedByDate = new ArrayMap<>();

        for (Exercise exercisecompare : availableExercises) {

            String footprintcompare = exercisecompare
                    .getIdentityFootprintWithoutSets();

            // Only exercises whose footprint equals the target's are grouped; sets are ignored
            // because both sides use the without-sets footprint.
            if (!footprintcompare.equals(footprint)) {
                    continue;
            }

            // Undocumented executions are dropped, so they never create or join a bucket.
            if (!exercisecompare.isDocumented()) {
                    continue;
            }

            TrainingContainer trainingContainer = exercisecompare.getExerciseContainer().getTrainingContainer();
            TrainingDay trainingDay = trainingContainer.getTrainingDay();

            // Both the container flag and the date filter must pass; the filter is the only part
            // that differs between the three public methods.
            if (trainingContainer.isUsedForAnalysis() && dateFilter.accept(trainingDay)) {

                addToGroup(groupedByDate, trainingDay, exercisecompare);
            }
        }

        return groupedByDate;

    }

    /**
     * Mirror of combinationBeforeDate: returns the bucket with the earliest key among days
     * starting strictly after date, or null when none match.
     */
    public ExerciseAnalysisCombination combinationAfterDate(DateTime date, ArrayList<Exercise> availableExercises, Exercise exercise) {

        final class AfterFilter implements DateFilter {
            DateTime date;
            public AfterFilter(ExerciseGrouper exerciseGrouper, DateTime date){
                this.date = date;
            }

            @Override
            public boolean accept(TrainingDay day) {
                DateTime dayDate = new DateTime(day.getStartDate());

                return dayDate.isAfter(this.date);
            }
        }

        /*The structure in which the matches are stored is:
         *<LocalDate1,[EXERCISES EXECUTED ON LocalDate1]>
         *<LocalDate2,[EXERCISES EXECUTED ON LocalDate2]>
         *...
         */
        ArrayMap<Long, List<Exercise>> groupedByDate = groupMatchingExercises(availableExercises, exercise, new AfterFilter(this, date));

        //If no matching exercise found return null (implying that no execution was found)
        if (groupedByDate.size() == 0) {
            return null;
        }

        BaseDateTime closestExerciseDate = new DateTime(groupedByDate.keyAt(0));

        for (Long localDate : groupedByDate.keySet()) {
            DateTime date2 = new DateTime(localDate);

            // Keeps the smallest key, the day nearest after date; for example, keys for the 5th
            // and the 3rd yield the 3rd.
            if (date2.isBefore(closestExerciseDate)) {
                closestExerciseDate = date2;
            }

        }

        ArrayList<Exercise> combinationExercises = (ArrayList<Exercise>) groupedByDate.get(closestExerciseDate.getMillis());
        ExerciseAnalysisCombination combination = new ExerciseAnalysisCombination();
        combination.setExecutedExercises(combinationExercises);

        return combination;

    }

    /**
     * Returns one combination per bucket in ascending key order, or an empty list, not null, when
     * nothing lies in the range.
     */
    public List<ExerciseAnalysisCombination> combinationsBetween(DateTime from, DateTime to, ArrayList<Exercise> exercises, Exercise exercise) {

        final class BetweenFilter implements DateFilter {

            DateTime start;
            DateTime end;

            public BetweenFilter(ExerciseGrouper exerciseGrouper, DateTime start, DateTime end) {
                this.start = start;
                this.end = end;
            }

            @Override
            public boolean accept(TrainingDay day) {
                AbstractInstant dayDate = new DateTime(day.getStartDate());

                // Both bounds are exclusive: days starting exactly at from or at to are left out.
                return dayDate.isAfter(this.start) && dayDate.isBefore(this.end);
            }
        }

        ArrayMap<Long, List<Exercise>> groupedByDate = groupMatchingExercises(exercises, exercise, new BetweenFilter(this, from, to));

        List<ExerciseAnalysisCombination> combinations = new ArrayList<>();
        // ArrayMap iteration follows its hash layout rather than key order, so the keys are sorted
        // before the list is built.
        List<Long> sortedDates = sortedDateKeys(groupedByDate.keySet());

        for(Long longDate : sortedDates) {
            List<Exercise> combinationExercises = groupedByDate.get(longDate);
            ExerciseAnalysisCombination combination = new ExerciseAnalysisCombination();
            // The cast is valid because every bucket comes from addToGroup as an ArrayList.
            combination.setExecutedExercises((ArrayList<Exercise>) combinationExercises);

            combinations.add(combination);
        }

        return combinations;
    }

    /**
     * Copies the keys into a new list and sorts it ascending with DateComparator; the passed set
     * itself is only read.
     */
    public ArrayList<Long> sortedDateKeys(Set<Long> dates) {

        ArrayList<Long> sorted = new ArrayList<Long>();

        sorted.addAll(dates);

        DateComparator dateComparator = new DateComparator();
        Collections.sort(sorted, dateComparator);
        return sorted;
    }

    /**
     * Decides from a training day whether its exercises may be grouped; implemented by the local
     * filter class in each public method.
     */
    public interface DateFilter {
        public boolean accept(TrainingDay day);
    }

}
