/*
 * Computes the screen rectangles a coachmark overlay draws: the highlighted target, the coachmark
 * image or mask around it, and the text box placed relative to it. getViewBounds gives the target
 * in screen coordinates, getCoachmarkBounds turns that into image or mask bounds, and
 * getTextBounds uses those bounds to place the measured text view. Vertical positions are snapped
 * to the dash grid from CoachmarkGeometry, one cell being a dash plus a gap.
 */
package com.gardaria.android.coachmarks.layout;

import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.gardaria.android.coachmarks.CoachmarkConfig;
import com.gardaria.android.coachmarks.model.Coachmark;
import com.gardaria.android.coachmarks.model.Mask;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.util.DeviceUtil;

public class CoachmarkBounds {

    /**
     * Picks mask bounds when the coachmark has a mask, otherwise image bounds; the result is null
     * when neither an image nor a supported mask shape is set.
     */
    public static RectF getCoachmarkBounds(Coachmark coachmark, RectF targetBounds) {
        if (coachmark.getMask() == null) {
            return getImageBounds(coachmark, targetBounds);
        } else {
            return getMaskBounds(coachmark.getMask(), targetBounds);
        }
    }

    /**
     * Returns the view's rectangle in screen coordinates, sized by its current width and height,
     * so the result has zero size before the view is laid out.
     */
    public static RectF getViewBounds(View target) {
        Point p = getViewLocation(target);
        return new RectF(p.x, p.y, p.x + target.getWidth(), p.y + target.getHeight());
    }

    /**
     * Places the bitmap so its pivot point sits on the target's centre, e.g. target centre (100,
     * 200) and pivot (30, 40) give left 70 and an unsnapped top of 160; only top is snapped to the
     * grid, and width and height come from the bitmap in pixels.
     */
    private static RectF getImageBounds(Coachmark coachmark, RectF targetBounds) {
        BitmapDrawable image = coachmark.getImage();
        if (image == null) return null;

        float left = targetBounds.centerX() - coachmark.getImagePivot().x;
        float top = CoachmarkGeometry.snapToGrid(targetBounds.centerY() - coachmark.getImagePivot().y);
        float right = left + image.getBitmap().getWidth();
        float bottom = top + image.getBitmap().getHeight();

        return new RectF(left, top, right, bottom);
    }

    /**
     * Null-tolerant overlap test: a missing rectangle never intersects anything.
     */
    public static boolean intersects(RectF r1, RectF r2) {
        if (r1 == null) return false;
        if (r2 == null) return false;
        return RectF.intersects(r1, r2);
    }

    /**
     * Returns a new rectangle grown by amount on every side, leaving the input untouched; e.g.
     * (10, 10, 20, 20) with amount 5 becomes (5, 5, 25, 25), and a negative amount shrinks it.
     */
    public static RectF expandRect(RectF rect, final int amount) {
        return new RectF(rect) {
            {
                top -= amount;
                left -= amount;
                bottom += amount;
                right += amount;
            }
        };
    }

    /**
     * Measures the text view and returns where it should sit relative to the coachmark bounds; the
     * text view's layout params must be MarginLayoutParams, otherwise the cast throws.
     */
    public static RectF getTextBounds(Coachmark coachmark, CustomFontTextView textview, RectF coachmarkBounds) {
        int screenWidth = DeviceUtil.getScreenWidthPx();
        // Exact float comparison against integer half width: a centre of 540.5 on a 1080 px screen
        // does not count as centred.
        boolean isCentered = coachmarkBounds.centerX() == (screenWidth / 2);

        // Offsets are snapped in dp rather than px, so allowed offsets step by one grid cell in
        // dp, then get scaled back to pixels.
        float textOffsetX = DeviceUtil.dpToPixels(CoachmarkGeometry.snapToGrid(DeviceUtil.pxToDp(coachmark.getTextOffset().x)));
        float textOffsetY = DeviceUtil.dpToPixels(CoachmarkGeometry.snapToGrid(DeviceUtil.pxToDp(coachmark.getTextOffset().y)));
        float textPadding = CoachmarkGeometry.getTextPadding();

        ViewGroup.MarginLayoutParams textLayoutParams = ((ViewGroup.MarginLayoutParams) textview.getLayoutParams());
        int width = screenWidth - (textLayoutParams.leftMargin + textLayoutParams.rightMargin);
        // Width is capped at the screen minus the margins so long text wraps; height is left
        // unconstrained.
        textview.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        int textWidth = textview.getMeasuredWidth();
        int textHeight = textview.getMeasuredHeight();

        // Centres the text horizontally on the screen and then shifts it by the X offset,
        // independent of where the coachmark sits horizontally.
        float left = textOffsetX + (screenWidth - textWidth) * 0.500f;
        float top = coachmarkBounds.centerY();

        if (isCentered) {
            // In case we have a center aligned text box, it moves directly under the image
            top = coachmarkBounds.bottom;
            textPadding *= 2;
        }

        // E.g. with a 6 px grid cell, DASH_OFF 2 and no Y offset, the text drops 16 px plus
        // padding below its starting top.
        float translation = CoachmarkGeometry.gridSpan(3) - CoachmarkConfig.DASH_OFF + textOffsetY;
        top += translation + textPadding;

        return new RectF(left, top, left + textWidth, top + textHeight);
    }

    /**
     * Circle masks become a square of side 2 × radius around the target centre; square masks copy
     * the target bounds; any other shape leaves null. The mask offset then moves all four edges
     * equally, keeping the size.
     */
    private static RectF getMaskBounds(Mask mask, RectF targetBounds) {
        RectF maskBounds = null;

        switch (mask.getShape()) {
            case CIRCLE: {
                int radius = mask.getRadius();
                maskBounds = new RectF(targetBounds.centerX() - radius, targetBounds.centerY() - radius, targetBounds.centerX() + radius, targetBounds.centerY() + radius);
                break;
            }

            case SQUARE: {
                maskBounds = new RectF(targetBounds);
            }
        }

        if (maskBounds != null) {
            maskBounds.left += mask.getOffset().x;
            maskBounds.right += mask.getOffset().x;
            maskBounds.top += mask.getOffset().y;
            maskBounds.bottom += mask.getOffset().y;
        }

        return maskBounds;
    }

    /**
     * Position on the whole screen, not relative to the parent view.
     */
    private static Point getViewLocation(View target) {
        int pos[] = new int[]{(int) target.getX(), (int) target.getY()};
        target.getLocationOnScreen(pos);
        return new Point(pos[0], pos[1]);
    }

}
