/*
 * Draws a row of page dots inside a given container, one dot per page with fixed-size gap views
 * between them, and marks one dot as active. setPageCount rebuilds all dots and must run before
 * setSelectedPage, which only swaps the active and inactive backgrounds of the dots already built.
 */
package com.gardaria.android.browse.slider;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gardaria.android.R;

import java.util.ArrayList;
import java.util.List;

public class PageIndicator {
    private ViewGroup container;

    private List<View> dots;
    private int activeDotRes;
    private int inactiveDotRes;
    private int selectedIndex;

    public PageIndicator(ViewGroup container) {
        this.container = container;

        activeDotRes = R.drawable.gallery_dot_active;
        inactiveDotRes = R.drawable.gallery_dot_inactive;
    }

    /**
     * Clears the container first, so any views in it are lost. Example: 3 pages add dot, gap, dot,
     * gap, dot, five views in all, but only the three dots go into the list.
     */
    private void rebuildDots(int pageCount, int selected) {
        dots = new ArrayList<>();

        // Rechne die dp-Größen in Pixel um
        int dpWidth =
                (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 10, Resources.getSystem()
                                        .getDisplayMetrics());
        int margin =
                (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 15, Resources.getSystem()
                                        .getDisplayMetrics());

        container.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            // Setze das LayoutParams mit der Breite und Höhe in Pixeln
            View dot = new View(container.getContext());
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(dpWidth, dpWidth);
            dot.setLayoutParams(params);
            dot.setBackgroundResource(i == selected ? activeDotRes : inactiveDotRes);

            // View hinzufügen
            container.addView(dot);

            // Füge ein Abstand-View hinzu, außer beim letzten Dot

            // View hinzufügen
            if (i < pageCount - 1) {
                View viewBetweenDots = new View(container.getContext());
                LinearLayout.LayoutParams paramsBetweenDots =
                        new LinearLayout.LayoutParams(margin, dpWidth);
                viewBetweenDots.setLayoutParams(paramsBetweenDots);
                container.addView(viewBetweenDots);
            }

            dots.add(dot);
        }
    }

    public void setPageCount(int pageCount, int selected) {
        this.selectedIndex = pageCount;
        rebuildDots(pageCount, selected);
    }

    public void setSelectedPage(int page) {
        // A page outside 0 to size minus one leaves every dot inactive; calling this before
        // setPageCount fails because dots is still null.
        for (int i = 0; i < dots.size(); i++) {
            if (i == page) {
                dots.get(i).setBackgroundResource(activeDotRes);
            } else {
                dots.get(i).setBackgroundResource(inactiveDotRes);
            }
        }
    }
}
