/*
 * Holds the image and the optional caption for one gallery page. The caption stays null until
 * setCaption is called, and GalleryAdapter then shows no caption for it.
 */
package com.gardaria.android.core.view.gallery;

import android.widget.RelativeLayout;

import com.gardaria.android.core.model.Image;
import com.gardaria.android.core.view.BaseWidget;

public class GalleryItem extends BaseWidget<RelativeLayout> {

    private Image image;
    private String caption;

    public GalleryItem(Image image) {

        this.image = image;
    }

    public void setCaption(String caption) {

        this.caption = caption;
    }

    public String getCaption() {

        return caption;
    }

    public Image getImage() {

        return image;
    }
}
