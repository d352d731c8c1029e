/*
 * Base for the Feature and Module list elements: it holds a title, an image and untyped content,
 * and defines their shared parcel format. Each subclass's writeToParcel writes a type tag, the
 * title, image and content, then its own type name. CREATOR reads the tag to pick the subclass,
 * and readFromParcel reads the rest in that same order, with the subclass reading its type name
 * last.
 */
package com.gardaria.android.browse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.context.ParcelableCache;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.core.model.Image;

public abstract class AbstractElement implements Parcelable {

    /**
     * Tags written first in every parcel so CREATOR knows which subclass to build.
     */
    public static final int CONTENT_TYPE_FEATURE = 1;
    public static final int CONTENT_TYPE_MODULE = 2;

    private String title;
    private Image image;
    private Object content;

    public static final Creator<AbstractElement> CREATOR = new Creator<AbstractElement>() {

        public AbstractElement createFromParcel(Parcel in) {
            int contentType = in.readInt();
            AbstractElement element = null;
            switch (contentType) {
                case CONTENT_TYPE_FEATURE:
                    element = new Feature();
                    break;
                case CONTENT_TYPE_MODULE:
                    element = new Module();
                    break;
                default:
                    // Any tag other than the two constants throws ValidationException.
                    throw new ValidationException("PARCELABLE ERROR: Content Type not found in defined content types.");
            }
            element.readFromParcel(in);
            return element;
        }

        public AbstractElement[] newArray(int size) {
            return new AbstractElement[size];
        }
    };

    /**
     * The cast is unchecked, so a wrong T fails only where the caller uses the result, for example
     * with a ClassCastException on assignment.
     */
    @SuppressWarnings("unchecked")
    public <T> T getContent() {
        return (T) content;
    }

    public Image getImage() {
        return image;
    }
    public String getTitle() {
        return title;
    }

    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel in) {
        title = in.readString();
        image = ParcelableCache.readParcelable(Image.class, in);
        // content is written with writeParcelable by the subclasses
        content = in.readParcelable(AbstractElement.class.getClassLoader());
    }

    public <T> void setContent(T content) {
        this.content = content;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
