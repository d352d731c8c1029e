/*
 * ORMLite entity for the "usercomment" table that stores a free-text comment keyed by an exercise
 * footprint string. The id is generated on insert, and the text defaults to empty both in the
 * column and in the field.
 */
package com.gardaria.android.documentation.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardaria.android.callback.Identifiable;

@DatabaseTable(tableName = "usercomment")
public class UserComment implements Identifiable {

    /**
     * Column name of the footprint field, so queries can filter on it by name.
     */
    public static final String FOOTPRINT_FIELD_NAME = "exerciseFootprint";
    
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String exerciseFootprint;

    @DatabaseField(defaultValue="")
    private String text = "";

    
    /**
     * ORMLite needs a no-argument constructor to build rows; this one leaves the footprint null.
     */
    public UserComment() {
        this(null);
    }

    public UserComment(String footprint) {
        this.exerciseFootprint = footprint;
    }

    public String getExerciseFootprint() {
        return exerciseFootprint;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setExerciseFootprint(String footprint) {
        this.exerciseFootprint = footprint;
    }

    public void setText(String text) {
        this.text = text;
    }
}
