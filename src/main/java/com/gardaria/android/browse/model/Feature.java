/*
 * List element for one feature, adding a Type that says whether its content is a link, plan,
 * expert or premium item.
 */
package com.gardaria.android.browse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.context.ParcelableCache;

public class Feature extends AbstractElement {

    public enum Type {
        DATA_TYPE_LINK,
        DATA_TYPE_PLAN,
        DATA_TYPE_EXPERT,
        DATA_TYPE_PREMIUM
    }


	private Type type;


	public Type getType() {
		return type;
	}

    @Override
    public void readFromParcel(Parcel in) {
	    super.readFromParcel(in);
        // The type travels as its enum name, so valueOf throws for an unknown name; type must be
        // set before writing, since name() is called on it.
        type = Type.valueOf(in.readString());
    }

	public void setType(Type type) {
		this.type = type;
	}

    public void writeToParcel(Parcel dest, int flags) {
        int contentType = AbstractElement.CONTENT_TYPE_FEATURE;
        dest.writeInt(contentType);
        dest.writeString(getTitle());
        ParcelableCache.writeParcelable(getImage(), flags, dest);
        dest.writeParcelable((Parcelable) getContent(), flags);
        dest.writeString(type.name());
    }

}
