/*
 * Full-screen overlay. On its first draw it paints a coloured layer into its own drawing cache,
 * erases holes over each target's coachmark area, draws dashed connector lines and mask outlines,
 * and adds a label view for each coachmark; later draws just paint that bitmap. CoachmarkOverlay
 * builds it with the shared targets map, wires the confirm button, attaches it and calls fadeOut,
 * and release detaches it and recycles the cache. Labels are placed with CoachmarkBounds
 * rectangles and CoachmarkGeometry lines, and flip above or below the cutout to avoid the confirm
 * button and the previous label.
 */
package com.gardaria.android.coachmarks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.coachmarks.layout.CoachmarkBounds;
import com.gardaria.android.coachmarks.layout.CoachmarkGeometry;
import com.gardaria.android.coachmarks.model.Coachmark;
import com.gardaria.android.coachmarks.model.Line;
import com.gardaria.android.coachmarks.model.Mask;
import com.gardaria.android.core.view.element.CustomFontTextView;
import com.gardaria.android.util.DeviceUtil;
import com.gardaria.android.util.TranslationUtil;

import java.util.Map;
import java.util.WeakHashMap;

public class CoachmarksView extends FrameLayout {
    /**
     * Porter-Duff DST_IN scales the destination by the source alpha. With alpha 0, any shape drawn
     * with this paint erases the backdrop to transparent, which is how the cutouts are made.
     */
    private final Paint linePaint = new Paint() {
        {
            setAlpha(0);
            setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            setAntiAlias(true);
        }

    };
    /**
     * Set after the first onDraw pass, even if the cache was null then, so drawCutouts runs at
     * most once.
     */
    private boolean bitmapCaptured;
    /**
     * Set by release; stops onDraw from touching the cache once it has been recycled.
     */
    private boolean dismissed;
    private CustomFontTextView confirmButton;
    private WeakHashMap<View, Coachmark> targets;

    public CoachmarksView(Context context, WeakHashMap<View, Coachmark> targets) {
        super(context);
        this.targets = targets;
        setupConfirmButton();

        // A ViewGroup skips onDraw by default, so this flag must be cleared for the overlay to
        // paint. The drawing cache is the bitmap that onDraw fills and paints.
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);

        setContentDescription("CoachmarksView");
    }

    /**
     * A new dashed, round-capped stroke paint is made for each connector line, with dash lengths
     * from CoachmarkConfig.
     */
    private Paint createLinePaint() {
        final Paint p = new Paint();
        p.setColor(LooxApplication.getInstance().getResources().getColor(R.color.loox_white));
        p.setStyle(Paint.Style.STROKE);
        p.setAntiAlias(true);
        p.setPathEffect(new DashPathEffect(
                new float[]{CoachmarkConfig.DASH_ON, CoachmarkConfig.DASH_OFF},
                0
        ));
        p.setStrokeWidth(CoachmarkConfig.STROKE_WIDTH);
        p.setStrokeCap(Paint.Cap.ROUND);
        return p;
    }

    private void setupConfirmButton() {
        confirmButton = new CustomFontTextView(getContext());
        confirmButton.setContentDescription("ui_test__confirm_coachmark");

        // Anchored at the bottom centre and raised above the navigation bar; drawCutouts may later
        // lower it by shrinking bottomMargin.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT) {
            {
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                bottomMargin = DeviceUtil.dpToPixelsBoxed(15) + DeviceUtil.getNavigationBarHeight();
            }
        };

        final int padding = DeviceUtil.dpToPixelsBoxed(15);
        confirmButton.setPadding(padding, padding, padding, padding);
        confirmButton.setLayoutParams(layoutParams);
        confirmButton.setText(TranslationUtil.getString(R.string.coachmark_confirm));
        confirmButton.setTextColor(LooxApplication.getInstance().getResources().getColor(R.color.loox_blue));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        confirmButton.setClickable(true);
        confirmButton.setTypeface(null, Typeface.BOLD);
        confirmButton.setGravity(Gravity.CENTER_HORIZONTAL);
        confirmButton.setId(R.id.coachmark_confirm);
        addView(confirmButton);
    }

    public void fadeIn(final AnimationEndCallback callback) {
        animateAlpha(1, 0, 300, callback);
    }

    public void fadeOut(final AnimationEndCallback callback) {
        animateAlpha(0, 1, 500, callback);
    }

    public TextView getConfirmationButton() {
        return confirmButton;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!dismissed) {
            Bitmap bitmap = getDrawingCache();
            // The static content goes straight into the cache bitmap rather than onto the canvas;
            // that bitmap is then painted on every frame.
            if (!bitmapCaptured) {
                //draw static content once after drawing is enabled
                drawCutouts(bitmap);
                bitmapCaptured = true;
            }
            try {
                canvas.drawBitmap(bitmap, 0, 0, null);
            } catch (NullPointerException e) {
                if (bitmap == null) {
                    TrackingLogger.logUntagged("Catch NullPointer exception for isRecycled on null object");
                } else {
                    TrackingLogger.logUntagged("Catch NullPointer exception for isRecycled on " + bitmap.toString());
                }
            }

        }
        // Child views, such as the confirm button and the labels added by drawCutouts, are drawn
        // after this and so appear above the bitmap.
        super.onDraw(canvas);
    }

    private void drawCutouts(Bitmap bitmap) {
        if (bitmap == null) return;

        // The backdrop spans the full screen width and the screen height, starting below the
        // status bar.
        final Rect containerRect = new Rect(0, DeviceUtil.getStatusBarHeight(), DeviceUtil.getScreenWidthPx(), DeviceUtil.getStatusBarHeight() + DeviceUtil.getScreenHeightPx());

        final Canvas canvas = new Canvas(bitmap);
        // A fixed colour with an explicit alpha; every cutout below is erased out of this layer.
        canvas.drawRect(containerRect, new Paint() {{
            setColor(0b101100011010);
            setAlpha(0b10011001);
        }});

        RectF confirmButtonBounds = CoachmarkBounds.getViewBounds(confirmButton);
        RectF previousTextBounds = null;

        //draw cutouts with masks around the content we want to point to
        for (Map.Entry<View, Coachmark> entry : targets.entrySet()) {
            // WeakHashMap iteration follows no insertion order, so the label counted as "previous"
            // in the collision checks is not the one added before.
            View targetView = entry.getKey();
            Coachmark coachmark = entry.getValue();
            CustomFontTextView textView = createTextView(coachmark);//no need to hold on to the views

            // Example of the skip test below: if the button's centre is at y=1800 and
            // dpToPixelsBoxed(30) returns 90, a cutout centred at 1720 is skipped (1810 > 1800)
            // while one at 1700 is kept (1790).
            RectF cutout = CoachmarkBounds.getCoachmarkBounds(coachmark, CoachmarkBounds.getViewBounds(targetView));
            //skip targets that lie too close to or below the confirm button
            if (cutout.centerY() + DeviceUtil.dpToPixelsBoxed(30) > confirmButtonBounds.centerY()) {
                continue;
            }

            //use text area as container for the textview content
            RectF textBounds = CoachmarkBounds.getTextBounds(coachmark, textView, cutout);
            //mirror the text bounds across the cutout center, for collision detection
            RectF mirrored = new RectF(textBounds);
            // vertical offset between the text and its mirrored position
            float mirrorCenter = (textBounds.centerY() - cutout.centerY()) * 2;
            // Subtracting twice the offset reflects the text across the cutout's centre. Text
            // centred at 600 around a cutout centred at 500 gives an offset of 200 and a mirrored
            // centre of 400.
            mirrored.top -= mirrorCenter;
            mirrored.bottom -= mirrorCenter;

            boolean textAbove = coachmark.isTextAbove();

            //flip text if it collides with the confirm button
            if (CoachmarkBounds.intersects(textBounds, confirmButtonBounds)) {
                textAbove = true;
            }

            // The mirrored box, enlarged by expandRect, is tested only against the label placed in
            // the previous iteration, not against earlier ones. On a clash the label goes back
            // below. If it had flipped only because of the confirm button, the button's bottom
            // margin shrinks by pxToDpRounded(15), floored at 0. A label kept below that would hit
            // the previous label moves above instead.
            if (textAbove && CoachmarkBounds.intersects(CoachmarkBounds.expandRect(mirrored, 10), previousTextBounds)) {
                //return text and move ok button down
                if (!coachmark.isTextAbove()) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) confirmButton.getLayoutParams();
                    lp.bottomMargin = Math.max(lp.bottomMargin - DeviceUtil.pxToDpRounded(15), 0);
                    confirmButton.setLayoutParams(lp);
                }
                textAbove = false;
            } else if (!textAbove && CoachmarkBounds.intersects(CoachmarkBounds.expandRect(textBounds, 10), previousTextBounds)) {
                textAbove = true;
            }
            if (textAbove) {
                textBounds = mirrored;
            }
            // Only the final placement is remembered, so the next target is compared with where
            // this label actually ended up.
            previousTextBounds = textBounds;
            Path shape = buildLinePath(textBounds, cutout, textView, coachmark.getLineMode());                //draw the line path connecting the cutout with text
            // The line is drawn before the mask, so a clearing mask erases any part of the line
            // inside the hole.
            canvas.drawPath(shape, createLinePaint());

            //draw the image or mask at the coachmark position
            if (coachmark.getImage() != null) {
                // An image takes precedence over a mask and is drawn at the cutout's top-left
                // corner without erasing anything.
                canvas.drawBitmap(coachmark.getImage().getBitmap(), cutout.left, cutout.top, null);
            } else if (coachmark.getMask() != null) {
                Mask mask = coachmark.getMask();
                Paint strokePaint = mask.getStrokePaint();

                //allow to draw masks with stroke or no stroke
                switch (mask.getShape()) {
                    case CIRCLE:
                        // When the stroke paint has a positive width or a non-negative colour
                        // value, the stroked shape is drawn first. A circle whose radius is
                        // smaller by twice the stroke width is then erased inside it. Otherwise
                        // only the erased shape is drawn, leaving a bare hole.
                        if (strokePaint.getStrokeWidth() > 0 || strokePaint.getColor() >= 0) {
                            canvas.drawCircle(cutout.centerX(), cutout.centerY(), mask.getRadius(), strokePaint);
                            canvas.drawCircle(cutout.centerX(), cutout.centerY(), mask.getRadius() - (2 * strokePaint.getStrokeWidth()), linePaint);
                        } else {
                            canvas.drawCircle(cutout.centerX(), cutout.centerY(), mask.getRadius(), linePaint);
                        }
                        break;
                    case SQUARE:
                        if (strokePaint.getStrokeWidth() > 0 || strokePaint.getColor() >= 0) {
                            canvas.drawRect(cutout, strokePaint);
                            // The cleared square is inset by one stroke width on every side, so a
                            // band of the stroke paint remains around the hole.
                            canvas.drawRect(new RectF(cutout.left + strokePaint.getStrokeWidth(), cutout.top + strokePaint.getStrokeWidth(), cutout.right - strokePaint.getStrokeWidth(), cutout.bottom - strokePaint.getStrokeWidth()), linePaint);
                        } else {
                            canvas.drawRect(cutout, linePaint);
                        }
                        break;
                }
            }
            // Labels are real child views placed by margins taken from textBounds, so they render
            // above the bitmap. The right margin is the screen width minus the box's right edge: a
            // width of 1080 and a right edge of 1000 give 80.
            if (coachmark.getText() != null) {
                //create textview in overlay
                int width = DeviceUtil.getScreenWidthPx();
                final int _top = (int) textBounds.top;
                final int _left = (int) textBounds.left;
                final int _right = width - (int) textBounds.right;
                textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {{
                    gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    leftMargin = _left;
                    rightMargin = _right;
                    topMargin = _top;
                }});

                addView(textView);
            }
        }

        //detach the bitmap from the canvas
        canvas.setBitmap(null);
    }

    public void fadeOut() {
        fadeOut(null);
    }

    /**
     * Builds an L-shaped connector between the line's text point and coachmark point. Because y
     * grows downward, pointingUp means the cutout lies below the label. Line modes other than the
     * two handled give an empty path, which draws nothing.
     */
    private Path buildLinePath(RectF labelBounds, RectF cutout, CustomFontTextView textView, Line.Mode lineMode) {
        final Line line = CoachmarkGeometry.getConnectionLine(labelBounds, cutout, lineMode);
        final PointF textPoint = line.getPointForText(labelBounds, CoachmarkGeometry.getTextPadding(), textView.getTextSize());
        final PointF coachmarkPoint = line.getPointForCoachmark(cutout, CoachmarkGeometry.getTextPadding());

        final boolean pointingUp = coachmarkPoint.y > textPoint.y;

        Path path = new Path();

        switch (lineMode) {
            case VERTICAL_FIRST:
                // Both ends are snapped to the grid in the direction of travel, upward (-1) when
                // pointing up. The path then runs vertically from the coachmark point to the
                // text's height and horizontally to the text point.
                coachmarkPoint.y = CoachmarkGeometry.snapToGridDirection(coachmarkPoint.y, pointingUp ? -1 : 1);
                textPoint.y = CoachmarkGeometry.snapToGridDirection(textPoint.y, pointingUp ? -1 : 1);
                path.moveTo(coachmarkPoint.x, coachmarkPoint.y);
                path.lineTo(coachmarkPoint.x, textPoint.y);
                path.lineTo(textPoint.x, textPoint.y);
                break;
            case HORIZONTAL_FIRST:
                // This mode starts at the text point, runs vertically to the coachmark's height
                // and then horizontally to it, with no snapping.
                path.moveTo(textPoint.x, textPoint.y);
                path.lineTo(textPoint.x, coachmarkPoint.y);
                path.lineTo(coachmarkPoint.x, coachmarkPoint.y);
                break;
            default:
                break;
        }
        return path;
    }

    /**
     * Labels are white, centred 15sp text, inset by MARGIN_XL plus the coachmark's extra
     * horizontal margin. drawCutouts replaces these layout params when it adds the label.
     */
    private CustomFontTextView createTextView(Coachmark coachmark) {
        CustomFontTextView textView = new CustomFontTextView(getContext());

        textView.setContentDescription("ui_test__text_coachmark");

        final int margin = CoachmarkConfig.MARGIN_XL + coachmark.getExtraMarginX();
        textView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT) {{
            gravity = Gravity.CENTER_HORIZONTAL;
            leftMargin = margin;
            rightMargin = margin;
        }});

        textView.setText(coachmark.getText());
        textView.setTextColor(LooxApplication.getInstance().getResources().getColor(R.color.loox_white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setClickable(false);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

        return textView;
    }

    /**
     * The callback may be null; when given, it runs once when the animation ends. The view's own
     * alpha property is not changed.
     */
    private void animateAlpha(float fromAlpha, float toAlpha, int duration, final AnimationEndCallback callback) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) callback.onEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(animation);
    }

    public void release() {
        // dismissed is set before the cache is recycled, so a later onDraw never paints the
        // recycled bitmap.
        dismissed = true;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        //help garbage collector
        Bitmap bitmap = getDrawingCache();
        if (bitmap != null) {
            bitmap.recycle();
        }
        // Only this reference is dropped; CoachmarkOverlay.dismiss clears the shared map itself.
        targets = null;
    }

    /**
     * Consuming every touch keeps the views beneath the overlay from receiving any. The confirm
     * button still gets its clicks because children are offered touches first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //intercept all touch events to prevent bubbling through to background views
        return true;
    }

    public interface AnimationEndCallback {
        void onEnd();
    }
}
