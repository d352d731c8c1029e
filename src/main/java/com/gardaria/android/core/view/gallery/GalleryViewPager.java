/*
 * Lets a ViewPager take its height from its pages: with fit width set, onMeasure measures each
 * attached page at the pager's full width and unbounded height, pins the pager to the tallest one,
 * and then lets ViewPager measure as usual.
 */
package com.gardaria.android.core.view.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of a gallery. With fit width on, the pager is as high as its tallest page laid out at
 * the pager's full width; otherwise it measures as a plain ViewPager.
 */
public class GalleryViewPager extends ViewPager {

    private boolean fitWidth;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFitWidth(boolean fitWidth) {
        this.fitWidth = fitWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: at width 1080 with pages 400 and 620 tall, the pager becomes exactly 620 tall;
        // only pages that are children right now take part.
        if (fitWidth) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // With no pages, or only zero-height ones, the caller's height spec stays as given.
            if (height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
