/*
 * Draws its text turned 90 degrees. A bottom vertical gravity selects counterclockwise drawing and
 * is rewritten to top; any other gravity selects clockwise. onMeasure measures with the width and
 * height specs swapped and then swaps the result back. draw() rotates the canvas about the
 * matching corner and renders the text layout directly.
 */
package com.gardaria.android.documentation.training.breaktimer;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {

    final boolean clockwise;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int gravity = getGravity();
        // The gravity is replaced by TOP, keeping the horizontal part, because once the text is
        // rotated counterclockwise the original bottom edge becomes the start of the text.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            clockwise = false;
        } else {
            clockwise = true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();

        // Clockwise rotates about the top-right corner; counterclockwise rotates about the
        // bottom-left corner, which keeps the rotated text inside the view bounds.
        if (clockwise) {
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        getLayout().draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measured with swapped dimensions because the text is drawn rotated
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

}
