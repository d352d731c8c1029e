/*
 * Holds one features entry: title and subtitle identifiers fixed at construction, and a list of
 * help image URLs that starts empty and grows only through addImageUrl.
 */
package com.gardaria.android.features.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeaturesEntry implements Serializable {

    private int titleIdentifier;
    private int subTitleIdentifier;
    private List<String> helpImageUrls;

    public FeaturesEntry(int title, int subTitle) {
        this.titleIdentifier = title;
        this.subTitleIdentifier = subTitle;
        this.helpImageUrls = new ArrayList<String>();
    }

    public void addImageUrl(String url) {
        this.helpImageUrls.add(url);
    }

    /**
     * Returns the live list, so changes made by the caller show up in this entry.
     */
    public List<String> getImageUrls() {
        return helpImageUrls;
    }

    public int getSubTitleIdentifier() {
        return subTitleIdentifier;
    }

    public int getTitleIdentifier() {
        return titleIdentifier;
    }
}
