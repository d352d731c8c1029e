/*
 * Base for image entities: ORMLite persists the link and creation date, while resourceId and
 * isDrawable exist only in memory and in parcels. setResourceId keeps isDrawable in step with the
 * resource id, and getHash combines all of these values into one string.
 */
package com.gardaria.android.core.model;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class BaseImage extends DatabaseIdentificationParcable {
    @DatabaseField()
    protected String imageLink;

    @DatabaseField()
    protected Date creationDate;

    /**
     * These have no DatabaseField, so they are lost when the row is reloaded from the database. A
     * resourceId of -1 means no resource.
     */
    protected int resourceId = -1;
    protected boolean isDrawable = false;

    public BaseImage(int parcableContentType) {
        super(parcableContentType);
    }

    public Date getCreationDate() {
        return this.creationDate;
    }

    public String getHash() {
        // For example, an Image with apiId 5, link "a.png", no resource and no date gives
        // "|Image|5|a.png|-1|false|". A date, when present, is appended after the last bar.
        String hash = "|" + getClass().getSimpleName() + "|" + getApiId() + "|" + this.imageLink + "|" + this.resourceId + "|" + this.isDrawable + "|";

        if (this.creationDate != null) {
            hash += this.creationDate.toString();
        }

        return hash;
    }

    public String getImageLink() {
        return imageLink;
    }

    public int getResourceId() {
        return resourceId;
    }

    public boolean isDrawable() {
        return isDrawable;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);

        setImageLink(in.readString());
        setCreationDate((Date) in.readSerializable());

        int resourceId = in.readInt();
        // A parceled 0 is skipped, so the field keeps its -1 default. Any other value, -1
        // included, goes through setResourceId, which also sets isDrawable.
        if (resourceId != 0) {
            setResourceId(resourceId);
        }

        // Runs after setResourceId, so the parceled flag overrides the one setResourceId derived.
        setIsDrawable(in.readInt() == 1);
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setIsDrawable(boolean isDrawable) {
        this.isDrawable = isDrawable;
    }

    public void setResourceId(int resourceId) {
        // Any id other than -1 marks the image as drawable, 0 included when called directly.
        setIsDrawable(resourceId != -1);
        this.resourceId = resourceId;
    }

    @Override
    protected void writeChildAttributesToParcel(Parcel dest, int flags) {
        dest.writeString(imageLink);
        dest.writeSerializable(creationDate);
        dest.writeInt(resourceId);
        dest.writeInt((isDrawable) ? 1 : 0);
    }
}
