/*
 * Enumerates the app areas a deep link can open, with UNKNOWN for unrecognised actions, and makes
 * each constant Parcelable so it can travel in a Bundle, written as its constant name.
 */
package com.gardaria.android.deeplink;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Defines all relevant areas which can be linked in the app.
 */
public enum DeepLinkAction implements Parcelable
{
    ACTION_EXPERT,
    ACTION_PLAN,
    ACTION_EXPERTS,
    ACTION_PLANS, 
    ACTION_PLAN_CREATE, 
    ACTION_STARTPAGE, 
    ACTION_DRAFT_STARTPAGE,
    ACTION_BODY_ANALYSIS,
    UNKNOWN;

    @Override
    public int describeContents() {
    return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name());
    }

    public static final Creator<DeepLinkAction> CREATOR = new Creator<DeepLinkAction>()
    {

    @Override
    public DeepLinkAction createFromParcel(Parcel source)
    {
    // Restores a constant by its exact name, so renaming a constant breaks any parcel that still
    // holds the old name.
    return DeepLinkAction.valueOf(source.readString());
    }

    @Override
    public DeepLinkAction[] newArray(int size)
    {
    return new DeepLinkAction[size];
    }
    };
}
