/*
 * Draws an overlay across the swipe columns that marks each column's chosen cell with a circle,
 * joins neighbouring columns' points with lines, and can shade one column as active. setup must
 * run first, since it allocates the per-column arrays and the paints. addSnapLine and setPoint
 * fill slots by column index and invalidate, and onDraw renders whatever the slots hold. reset
 * replaces both arrays with empty ones of the same size.
 */
package com.gardaria.android.core.input.swipe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.util.DeviceUtil;

public class InputSnapLineCanvasView extends View {

    /**
     * One slot per column, indexed by the cell's column index; null means no circle for that
     * column.
     */
    private SwipeCell[] snapLines;
    /**
     * Line end points per column; a line is drawn only between two adjacent non-null points.
     */
    private Point[] points;

    private Paint linePaint;
    private Paint strokePaint;
    private Paint fillPaint;
    private Paint highlightPaint;

    private int columnWidth;
    private int columnCount;

    private int radius;

    /**
     * -1 means no column is shaded.
     */
    private int highlightColumn = -1;

    public InputSnapLineCanvasView(final Context context) {
        super(context);
    }

    public InputSnapLineCanvasView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public InputSnapLineCanvasView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(final int columnCount, final int columnWidth) {

        this.columnCount = columnCount;
        this.columnWidth = columnWidth;

        points = new Point[columnCount];
        snapLines = new SwipeCell[columnCount];

        // Circle radius, also used to pull the connecting lines back to the circle borders.
        radius = DeviceUtil.dpToPixels(20f);

        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(R.color.loox_white));
        linePaint.setStrokeWidth(DeviceUtil.dpToPixels(2f));
        linePaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setColor(getContext().getResources().getColor(R.color.loox_white));
        strokePaint.setStrokeWidth(DeviceUtil.dpToPixels(2f));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setColor(getContext().getResources().getColor(R.color.loox_white));
        fillPaint.setStrokeWidth(DeviceUtil.dpToPixels(1f));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        highlightPaint = new Paint();
        highlightPaint.setColor(getContext().getResources().getColor(R.color.loox_blue_grey_dark_40));
        highlightPaint.setStyle(Paint.Style.FILL);
    }

    public void updateSnapLines() {
        // Marks every stored cell selected so the next draw fills its circle and greys out its
        // button; empty slots are skipped.
        for (SwipeCell snapLine : snapLines) {
            if (snapLine != null) {
                snapLine.setSelected(true);
                this.invalidate();
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        if (highlightColumn >= 0) {
            final int startX = highlightColumn * columnWidth;
            canvas.drawRect(startX, 0, startX + columnWidth, getHeight(), highlightPaint);
        }

        if (snapLines != null) {
            for (int i = 0; i < snapLines.length; i++) {
                Paint circlePaint;
                if (snapLines[i] != null) {

                    if (snapLines[i].isSelected()) {
                        // Drawing has a side effect: each selected cell's button is greyed out
                        // every time the canvas draws.
                        snapLines[i].getButton().greyOut();
                        circlePaint = fillPaint;

                    } else {
                        circlePaint = strokePaint;
                    }

                    int circleOffset = DeviceUtil.dpToPixelsBoxed(10);
                    // Centre x is the middle of the cell's column; y is the cell's top plus 10 dp
                    // plus half its button height.
                    canvas.drawCircle(
                            snapLines[i].getIndex() * columnWidth + columnWidth / 2,
                            snapLines[i].getTop() + circleOffset + snapLines[i].getButton().getView().getHeight() / 2,
                            radius,
                            circlePaint);
                }
            }
        }

        if (this.points != null) {
            for (int i = 0; i < this.points.length; i++) {

                if (this.points[i] == null) {
                    continue;

                } else {
                    int next = i + 1;
                    if (next < this.points.length && this.points[next] != null) {
                        // Shorten the connecting line so it ends at the circle borders
                        final double distanceX = points[next].x - points[i].x;
                        final double distanceY = points[next].y - points[i].y;
                        // When both points are column centres, the next point lies one column to
                        // the right and dx is positive, so atan's -90° to 90° range gives the
                        // direction from point i to point next. E.g. (100, 200) to (300, 400)
                        // gives 45°, and with a 40 px radius both ends move in by 28 px on each
                        // axis.
                        final double angle = Math.atan(distanceY / distanceX);
                        final double cosRadius = radius * Math.cos(angle);
                        final double sinRadius = radius * Math.sin(angle);

                        // Same 10 dp offset as the circle centres, keeping the line ends level
                        // with the circles.
                        int circleOffset = DeviceUtil.dpToPixelsBoxed(10);
                        canvas.drawLine(
                                points[i].x + (int) cosRadius,
                                points[i].y + (int) sinRadius + circleOffset,
                                points[next].x - (int) cosRadius,
                                points[next].y - (int) sinRadius + circleOffset,
                                linePaint);
                    }
                }
            }
        }
    }

    public void setPoint(final int index, final Point point) {
        points[index] = point;
        this.invalidate();
    }

    /**
     * A column index outside the array throws ArrayIndexOutOfBoundsException, caught here through
     * its parent type and reported; the view still invalidates.
     */
    public void addSnapLine(final SwipeCell point) {

        try {
            snapLines[point.getIndex()] = point;
        } catch (IndexOutOfBoundsException e) {
            TrackingLogger.reportException(e);
        }
        this.invalidate();
    }

    public void setHighlightColumn(final int column) {
        highlightColumn = column;
        this.invalidate();
    }

    public void reset() {
        // Fresh arrays of the size given to setup, so every circle and line disappears on the next
        // draw.
        points = new Point[columnCount];
        snapLines = new SwipeCell[columnCount];
        this.invalidate();
    }
}
