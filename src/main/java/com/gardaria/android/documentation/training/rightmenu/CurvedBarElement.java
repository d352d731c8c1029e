/*
 * Draws a filled vertical bar in the app's blue whose left edge bulges outward at half height. Its
 * size comes from fixed dp offsets and the shared content height. The path is built once in
 * initShape, which every constructor calls, and onDraw only fills that stored path with the stored
 * paint.
 */
package com.gardaria.android.documentation.training.rightmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.gardaria.android.R;
import com.gardaria.android.documentation.training.DocumentationInputFragment;
import com.gardaria.android.util.DeviceUtil;

public class CurvedBarElement extends RelativeLayout {

    private Path path;
    private Paint paint;

    public CurvedBarElement(Context context) {
        super(context);
        initShape();
    }

    public CurvedBarElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        initShape();
    }

    public CurvedBarElement(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initShape();
    }

    private void initShape() {
        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.loox_blue));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // a_x is the bar's right edge and b_x its straight left edge at two thirds of a_x, so the
        // bar body is a third of 26 dp wide; the bulge reaches left to control_x, 3 dp from the
        // view's left side.
        final float a_x = DeviceUtil.dpToPixelsBoxed(26).intValue();
        final float b_x = 2 * a_x / 3;
        // The height is read from the static contentHeight when the view is constructed; the path
        // is not rebuilt afterwards, so a later value only affects new instances.
        final float a_y = DocumentationInputFragment.contentHeight;
        final float b_y = a_y / 2;
        final float control_x = DeviceUtil.dpToPixelsBoxed(3).intValue();
        final float diff_y = DeviceUtil.dpToPixelsBoxed(90).intValue();
        final float control_diff_y = DeviceUtil.dpToPixelsBoxed(20).intValue();
        // vertical bar with a curved bulge to the left at half height
        path = new Path();
        path.moveTo(b_x, 0);
        path.lineTo(b_x, b_y - diff_y);
        // The two cubics mirror each other about b_y: the first runs from b_y - diff_y to the tip
        // at (control_x, b_y), and the second runs back out to b_y + diff_y, so the bulge spans
        // 180 dp of height.
        path.cubicTo(b_x, b_y - diff_y / 2 + control_diff_y, control_x, b_y - diff_y / 2 + control_diff_y, control_x, b_y);
        path.cubicTo(control_x, b_y + diff_y / 2 - control_diff_y, b_x, b_y + diff_y / 2 - control_diff_y, b_x, b_y + diff_y);
        path.lineTo(b_x, a_y);
        path.lineTo(a_x, a_y);
        path.lineTo(a_x, 0);
        path.lineTo(b_x, 0);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
