/*
 * Works out where a coachmark's connector line meets a highlighted rectangle. Each end is the
 * middle of one side of the rectangle, pushed outward by a margin. The sides for the coachmark end
 * and the text end are fixed when the Line is built, and a text end on a left or right side is
 * raised by a third of a further margin.
 */
package com.gardaria.android.coachmarks.model;

import android.graphics.PointF;
import android.graphics.RectF;

public class Line {

    public static enum Mode {
        HORIZONTAL_FIRST,
        VERTICAL_FIRST;
    }

    public static enum Side {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM;
    }

    private final Side coachmarkSide;
    private final Side textSide;

    public Line(Side coachmarkSide, Side textSide) {
        this.coachmarkSide = coachmarkSide;
        this.textSide = textSide;
    }

    /**
     * Takes the midpoint of the given side and moves it away from the rectangle by extra; for
     * example LEFT on left 10, top 20, right 110, bottom 60 with extra 5 gives (5, 40).
     */
    private PointF getPointAtSide(Side side, RectF rect, float extra) {
        PointF point = new PointF();
        switch (side) {
            case LEFT:
                point.x = rect.left - extra;
                point.y = rect.centerY();
                break;
            case RIGHT:
                point.x = rect.right + extra;
                point.y = rect.centerY();
                break;
            case TOP:
                point.x = rect.centerX();
                point.y = rect.top - extra;
                break;
            case BOTTOM:
                point.x = rect.centerX();
                point.y = rect.bottom + extra;
                break;
        }
        return point;
    }

    public PointF getPointForCoachmark(RectF highlightRect, float margin) {
        return getPointAtSide(coachmarkSide, highlightRect, margin);
    }

    public PointF getPointForText(RectF highlightRect, float margin, float offsetMargin) {
        PointF textPoint = getPointAtSide(textSide, highlightRect, margin);

        if (textSide == Side.LEFT || textSide == Side.RIGHT) {
            // The int cast truncates, so an offsetMargin of 10 raises the point by 3 rather than
            // 3.33; text ends on TOP or BOTTOM are never shifted.
            int coachmarkYModifier = (int) (offsetMargin / 3);
            textPoint.y -= coachmarkYModifier;
        }
        return textPoint;
    }
}
