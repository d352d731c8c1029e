/*
 * Orders Long date keys ascending by delegating to Long.compareTo, for
 * ExerciseGrouper.sortedDateKeys.
 */
package com.gardaria.android.analysis.exercise.model.grouping;

import java.util.Comparator;

class DateComparator implements Comparator<Long> {

    @Override
    public int compare(Long firstLocalDate, Long secondLocalDate) {

        return firstLocalDate.compareTo(secondLocalDate);
    }
}
