/*
 * Grid and connector helpers for coachmark layout. The grid cell is one dash plus one gap (DASH_ON
 * + DASH_OFF); snapping and gridSpan express positions in these cells, and getConnectionLine
 * chooses which sides of the image and the text box a connector joins.
 */
package com.gardaria.android.coachmarks.layout;

import android.graphics.RectF;

import com.gardaria.android.coachmarks.CoachmarkConfig;
import com.gardaria.android.coachmarks.model.Line;

public class CoachmarkGeometry {

    /**
     * Equals 2 × DASH_ON + DASH_OFF, i.e. two dashes and the one gap between them; e.g. with
     * DASH_ON 4 and DASH_OFF 2 it is 10.
     */
    public static float getTextPadding() {
        return CoachmarkConfig.DASH_ON * 2 + CoachmarkConfig.DASH_OFF * 2 - CoachmarkConfig.DASH_OFF;
    }

    /**
     * Rounds toward zero to a multiple of the grid cell, because Java's % keeps the sign: with a 6
     * px cell, 20 becomes 18 and -20 becomes -18.
     */
    public static float snapToGrid(float coordinate) {
        return coordinate - (coordinate % (CoachmarkConfig.DASH_ON + CoachmarkConfig.DASH_OFF));
    }

    /**
     * Direction -1 rounds down like snapToGrid; any other value moves to the next multiple above,
     * even when already aligned, so 18 becomes 24 with a 6 px cell.
     */
    public static float snapToGridDirection(float coordinate, int direction) {
        float grid = CoachmarkConfig.DASH_ON + CoachmarkConfig.DASH_OFF;
        if (direction == -1) coordinate -= (coordinate % grid);
        else coordinate += (grid - (coordinate % grid));
        return coordinate;
    }

    /**
     * Text with exactly the same horizontal centre gets a straight vertical line; otherwise the
     * mode decides whether a LEFT/RIGHT side is paired with TOP/BOTTOM or the reverse. Equal
     * vertical centres count as text above.
     */
    public static Line getConnectionLine(RectF image, RectF text, Line.Mode lineMode) {
        boolean isTextOnRight = text.centerX() < image.centerX();
        boolean isTextBelow = text.centerY() < image.centerY();
        boolean isTextAbove = !isTextBelow;
        boolean isTextVertical = text.centerX() == image.centerX();

        if (isTextVertical) {
            if (isTextBelow) {
                return new Line(Line.Side.BOTTOM, Line.Side.TOP);
            }
            return new Line(Line.Side.TOP, Line.Side.BOTTOM);
        }

        // Because isTextAbove is the negation of isTextBelow, one of the four checks in either
        // case always returns, so the throw is reached only for a mode outside these two cases.
        switch (lineMode) {
            case HORIZONTAL_FIRST:
                if (isTextOnRight && isTextBelow) {
                    return new Line(Line.Side.RIGHT, Line.Side.TOP);
                }
                if (isTextOnRight && isTextAbove) {
                    return new Line(Line.Side.RIGHT, Line.Side.BOTTOM);
                }
                if (!isTextOnRight && isTextBelow) {
                    return new Line(Line.Side.LEFT, Line.Side.TOP);
                }
                if (!isTextOnRight && isTextAbove) {
                    return new Line(Line.Side.LEFT, Line.Side.BOTTOM);
                }

            case VERTICAL_FIRST:
                if (isTextOnRight && isTextBelow) {
                    return new Line(Line.Side.BOTTOM, Line.Side.LEFT);
                }
                if (isTextOnRight && isTextAbove) {
                    return new Line(Line.Side.TOP, Line.Side.LEFT);
                }
                if (!isTextOnRight && isTextBelow) {
                    return new Line(Line.Side.BOTTOM, Line.Side.RIGHT);
                }
                if (!isTextOnRight && isTextAbove) {
                    return new Line(Line.Side.TOP, Line.Side.RIGHT);
                }
        }
        throw new RuntimeException("Unable to determine connection mode between text and coachmark!");
    }

    /**
     * E.g. gridSpan(3) with a 6 px cell is 18.
     */
    public static float gridSpan(int gridSize) {
        return gridSize * (CoachmarkConfig.DASH_ON + CoachmarkConfig.DASH_OFF);
    }

}
