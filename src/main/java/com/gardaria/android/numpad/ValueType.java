/*
 * Kinds of numpad value, passed along with the reset and switch analytics events.
 */
package com.gardaria.android.numpad;

public enum ValueType {

    REPETITION,

    WEIGHT,

    DURATION,

    LENGTH

};
