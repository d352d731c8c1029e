/*
 * Plain constants naming tracking types, from UNDEFINED to ALL, with no data attached.
 */
package com.gardaria.android.core.model.filter;

public enum TrackingType {
    UNDEFINED,
    DURATION,
    WEIGHT_AND_REPETITION,
    REPETITION_AND_DURATION,
    ALL
}
