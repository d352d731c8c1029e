/*
 * Pairs a numeric identifier with a string identifier. Both are fixed at construction and exposed
 * only through getters.
 */
package com.gardaria.android.core.model;

public class TrainingEquipment {
    private String identifier;
    private int identifierNumeric;

    public TrainingEquipment(int identifierNumeric, String identifier) {
        this.identifier = identifier;
        this.identifierNumeric = identifierNumeric;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getIdentifierNumeric() {
        return identifierNumeric;
    }

}
