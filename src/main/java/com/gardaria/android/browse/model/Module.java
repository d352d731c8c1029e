/*
 * List element for one module, adding a Type for expert, plan, premium, custom or new-item groups;
 * it is parcelled like Feature but tagged CONTENT_TYPE_MODULE.
 */
package com.gardaria.android.browse.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardaria.android.context.ParcelableCache;

public class Module extends AbstractElement {

    public enum Type {
        TYPE_EXPERTS,
        TYPE_PLANS,
        TYPE_PREMIUM,
        TYPE_CUSTOM1,
        TYPE_CUSTOM2,
        TYPE_NEW_EXPERTS,
        TYPE_NEW_PLANS
    }


    private Type type;

    public Type getType() {
        return type;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        type = Type.valueOf(in.readString());
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void writeToParcel(Parcel dest, int flags) {
        int contentType = AbstractElement.CONTENT_TYPE_MODULE;
        dest.writeInt(contentType);
        dest.writeString(getTitle());
        ParcelableCache.writeParcelable(getImage(), flags, dest);
        dest.writeParcelable((Parcelable) getContent(), flags);
        // The type is written last because readFromParcel reads it only after the base fields; a
        // null type fails here on name().
        dest.writeString(type.name());
    }

}
