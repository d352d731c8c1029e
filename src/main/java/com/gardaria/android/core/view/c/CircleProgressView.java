/*
 * Draws a circular progress indicator made of three layers: a filled pie wedge, a dashed full
 * circle and a stroked arc. A percentage, set with setPercentage, becomes degrees (25 gives 90)
 * and is drawn at once by resetProgress or animated from 0 by animateProgress. updateProgress
 * instead derives both the arc and the wedge from a remaining time. Both arcs are built as chains
 * of short line segments, with one point per degree scaled by screen density, from 12 o'clock
 * clockwise, using x = center - r·sin(θ) and y = center - r·cos(θ).
 */
package com.gardaria.android.core.view.c;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.gardaria.android.LooxApplication;
import com.gardaria.android.R;
import com.gardaria.android.util.DeviceUtil;

public class CircleProgressView extends View
{

  /**
   * Rebuilt by updateProgressArc, which resets it, so it must exist before that method runs;
   * resetProgress, animateProgress and updateProgress create it.
   */
  private Path progressPath;
  private Path backgroundPath;
  private float percentage = 0;
  private float strokeWidth;
  private float center;
  private int radius;

  private Paint dashedPaint;
  private Paint progressPaint;
  private Paint backgroundPaint;

  public enum LineWidth {
    THIN_LINE,
    DEFAULT_LINE,
    THICK_LINE
  }

  public CircleProgressView(Context context, int diameter, int padding, LineWidth lineWidth) {
    this(context, diameter, padding, lineWidth, LooxApplication.getContext().getResources().getColor(R.color.loox_grey_light));
  }

  public CircleProgressView(Context context, int diameter, int padding, LineWidth lineWidth, int secondaryColor) {
    super(context);

    // The view is a square of diameter plus padding pixels, centered in a RelativeLayout parent.
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((diameter + padding), (diameter + padding));
    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    this.setLayoutParams(lp);

    strokeWidth = DeviceUtil.dpToPixelsFloat(0.8f);

    // Worked example with diameter 80 and padding 4: the view is 84 px wide, the center sits at 42
    // minus twice the stroke width, and the radius is 80/2 - 8 = 32 (integer division).
    center = (float)diameter/2 + (float)padding/2 - strokeWidth * 2;
    radius = diameter/2 - padding * 2;

    // Dashes as long as the stroke, with 4 px gaps and a phase of 1.
    DashPathEffect pathEffect = new DashPathEffect(new float[]{strokeWidth, 4}, 1);
    dashedPaint = new Paint();
    dashedPaint.setColor(secondaryColor);
    dashedPaint.setPathEffect(pathEffect);
    dashedPaint.setStyle(Paint.Style.STROKE);
    dashedPaint.setAntiAlias(true);
    dashedPaint.setStrokeWidth(strokeWidth);
    dashedPaint.setStrokeCap(Paint.Cap.ROUND);

    progressPaint = new Paint();
    progressPaint.setColor(LooxApplication.getContext().getResources().getColor(R.color.loox_green));
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setAntiAlias(true);
    progressPaint.setStrokeCap(Paint.Cap.ROUND);


    // The arc is 2.5, 3 or 5 dp thick; the dashed circle stays at 0.8 dp.
    if(lineWidth.equals(LineWidth.THIN_LINE))
      progressPaint.setStrokeWidth(DeviceUtil.dpToPixelsFloat(2.5f));
    else if(lineWidth.equals(LineWidth.DEFAULT_LINE))
      progressPaint.setStrokeWidth(DeviceUtil.dpToPixelsFloat(3));
    else  if(lineWidth.equals(LineWidth.THICK_LINE))
      progressPaint.setStrokeWidth(DeviceUtil.dpToPixelsFloat(5));

    // Default fill style, so the wedge path is filled rather than stroked.
    backgroundPaint = new Paint();
    backgroundPaint.setAntiAlias(true);
    backgroundPaint.setColor(context.getResources().getColor(R.color.loox_blue_grey_dark));

  }

  /**
   * Only stores the value; nothing changes on screen until resetProgress or animateProgress runs.
   */
  public void setPercentage(int percentage) {
    this.percentage = percentage;
  }


  public void resetProgress() {
    progressPath = new Path();
    updateProgressArc((int)((percentage / 100f) * 360));
    invalidate();
  }

  /**
   * The path is emptied at once, but drawing starts after 300 ms and grows from 0 to the target
   * angle over one second, rebuilding the arc on each frame; 50 % animates from 0 to 180 degrees.
   */
  public void animateProgress() {
    progressPath = new Path();
    final int fromPercentage = 0;
    final int toPercentage = (int)((percentage / 100f) * 360);

    postDelayed(new Runnable() {
      @Override
      public void run() {

        ValueAnimator animator = ValueAnimator.ofInt(fromPercentage, toPercentage);

        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animator) {
              updateProgressArc((int) animator.getAnimatedValue());
              invalidate();
          }
        });
        animator.start();
      }
    }, 300);

  }

  @Override
  protected void onDraw(final Canvas canvas)
  {
    super.onDraw(canvas);

    // The wedge goes first so the dashed circle and the arc are drawn on top of it.
    if (backgroundPath != null && backgroundPaint != null)
    {
      canvas.drawPath(backgroundPath, backgroundPaint);
    }

    canvas.drawCircle(this.center,
      this.center,
      this.radius,
      dashedPaint);
    if (progressPaint != null && progressPath != null) {
      canvas.drawPath(progressPath, progressPaint);

    }
  }

  /**
   * Worked example: 30,000 ms gives 30,000/120,000 × 720 = 180 degrees, the first cycle. 90,000 ms
   * gives 540, the second cycle. The wedge changes only when remainingTimeInMinutes is positive:
   * with 10 and 5,000 ms, 5 < 10 gives 5,000/10,000 × 360 = 180 degrees; otherwise it is a full
   * circle.
   */
  public void updateProgress(long remainingTimeInMinutes, long remainingTimeInMillis)
  {
    if (progressPath == null)
      progressPath = new Path();
    // the progress arc runs through two cycles every two minutes
    updateProgressArc(remainingTimeInMillis % 120000f / 120000f * 720f);
    if(remainingTimeInMinutes > 0) {
      if (remainingTimeInMillis/1000 < remainingTimeInMinutes)
        updateBackgroundArc((float) remainingTimeInMillis / (remainingTimeInMinutes*1000) * 360f);
      else
        updateBackgroundArc(360);
    }

    invalidate();
  }

  /**
   * Point 0 sits at 360 - angle, and each later point i sits at start + bump·(i+1), so the last
   * point reaches 360 (the top). With angle 180 and density 2 this makes 360 points half a degree
   * apart, covering the right half. Below 360 the outline runs through the center, forming a pie
   * slice, and then returns to its first point.
   */
  private void updateBackgroundArc(float angle)
  {
    if (backgroundPath == null)
      backgroundPath = new Path();

    final DisplayMetrics displayMetrics = LooxApplication.getContext().getResources().getDisplayMetrics();
    final float scalingValue = Math.max(1, displayMetrics.density);

    final float startAngle = 360 - angle;
    final int safeAngle = Math.max(1, (int) (angle * scalingValue));
    final float angleBump = angle / safeAngle;

    float currentAngle = startAngle;
    float[] xPoints;
    float[] yPoints;
    final int segments = safeAngle;

    xPoints = new float[segments];
    yPoints = new float[segments];

    for (int i = 0; i < segments; i++)
    {
      final double theta = Math.toRadians(currentAngle);
      final double sin = Math.sin(theta);
      final double cos = Math.cos(theta);

      final float radius = this.radius;
      final float x = radius * (float) sin;
      final float y = radius * (float) cos;
      xPoints[i] = center - x;
      yPoints[i] = center - y;
      currentAngle = startAngle + angleBump * (i + 2);
    }
    backgroundPath.reset();
    backgroundPath.moveTo(xPoints[0], yPoints[0]);
    for (int j = 1; j < segments; j++)
    {
      backgroundPath.lineTo(xPoints[j], yPoints[j]);
    }
    if(angle < 360) {
      backgroundPath.lineTo(center,center);
    }
    backgroundPath.lineTo(xPoints[0], yPoints[0]);
  }

  /**
   * Passing true does not bring back the green color; setHighlighted does that.
   */
  public void setActive(boolean active) {
    if(!active) {
      progressPaint.setColor(LooxApplication.getContext().getResources().getColor(R.color.loox_grey_dark));
    }
    invalidate();
  }
  public void setHighlighted() {
      progressPaint.setColor(LooxApplication.getContext().getResources().getColor(R.color.loox_green));
    invalidate();
  }

  /**
   * In the first cycle (0 to 360 degrees) the arc grows clockwise from the top, like the wedge.
   * Past 360 it starts at the top and runs counterclockwise over 720 - angle degrees, so it
   * shrinks as the angle rises: 540 leaves 180 degrees down the left side. In that cycle the point
   * count is still 360 times the density, whatever span is left. An angle of 0 gives a path of
   * just one point.
   */
  private void updateProgressArc(float angle)
  {
    final DisplayMetrics displayMetrics = LooxApplication.getContext().getResources().getDisplayMetrics();
    final float scalingValue = Math.max(1, displayMetrics.density);
    final float secondCycleAngle;

    float startAngle = 360 - angle;
    boolean second_cycle = false;
    if(angle > 360) {
      // second cycle: the arc is drawn over the full circle with the remaining angle
      secondCycleAngle = 720 - angle;
      angle = 360;
      startAngle = 360;
      second_cycle = true;
    } else {
      secondCycleAngle = 0;
    }

    final int safeAngle = Math.max(1, (int) (angle * scalingValue));

    float newAngle = startAngle;
    float[] xPoints;
    float[] yPoints;
    final int segments = safeAngle;

    xPoints = new float[segments];
    yPoints = new float[segments];

    for (int i = 0; i < segments; i++)
    {
      final double theta = Math.toRadians(newAngle);
      final double sin = Math.sin(theta);
      final double cos = Math.cos(theta);

      final float radius = this.radius;
      final float x = radius * (float) sin;
      final float y = radius * (float) cos;
      xPoints[i] = center - x;
      yPoints[i] = center - y;
      newAngle = second_cycle
        ? secondCycleAngle / segments * (i + 2)
        : 360 - secondCycleAngle - angle + angle / segments * (i + 2);
    }
    // The path is left open, as the paint strokes it.
    progressPath.reset();
    progressPath.moveTo(xPoints[0], yPoints[0]);
    for (int j = 1; j < segments; j++)
    {
      progressPath.lineTo(xPoints[j], yPoints[j]);
    }


  }

}
