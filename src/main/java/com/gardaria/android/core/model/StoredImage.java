/*
 * Persists an image that belongs to a StoredExercise, adding only a foreign back-reference to
 * BaseImage. Both parcel methods merely delegate to BaseImage, so the exercise link is not carried
 * through a parcel.
 */
package com.gardaria.android.core.model;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "storedimage")
public class StoredImage extends BaseImage {
    /**
     * Auto-refresh is limited to one level, which bounds how far this back-reference chain is
     * followed on load.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 1)
    private StoredExercise storedExercise;

    public StoredImage() {
        super(9);
    }

    public StoredExercise getStoredExercise() {
        return storedExercise;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    public void setStoredExercise(StoredExercise storedExercise) {
        this.storedExercise = storedExercise;
    }

    @Override
    protected void writeChildAttributesToParcel(Parcel dest, int flags) {
        super.writeChildAttributesToParcel(dest, flags);
    }
}
