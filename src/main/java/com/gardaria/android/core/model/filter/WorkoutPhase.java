/*
 * Plain constants for workout phases, from UNKNOWN through COOLDOWN, with no data attached.
 */
package com.gardaria.android.core.model.filter;

public enum WorkoutPhase {
    UNKNOWN,
    WARMUP,
    TRAINING,
    COOLDOWN
}
