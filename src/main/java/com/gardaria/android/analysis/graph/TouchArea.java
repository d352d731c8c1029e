/*
 * Hit-test box for touch events. The constructor stores a square reaching touchThreshold from the
 * center on every side, and contains checks the event's coordinates against it, bounds included.
 */
package com.gardaria.android.analysis.graph;

import android.graphics.PointF;
import android.view.MotionEvent;

public class TouchArea {

  private float left;
  private float right;
  private float top;
  private float bottom;

  /**
   * Example: center (100, 50) with threshold 20 accepts x 80..120 and y 30..70.
   */
  public TouchArea(PointF center, float touchThreshold) {
    this.left = center.x - touchThreshold;
    this.right = center.x + touchThreshold;
    this.top = center.y - touchThreshold;
    this.bottom = center.y + touchThreshold;
  }

  public boolean contains(MotionEvent event) {

    return contains(event, 0);
  }

  public boolean contains(MotionEvent event, int pointerIndex) {

    float x = event.getX();
    float y = event.getY();

    return x >= left &&
      x <= right &&
      y >= top &&
      y <= bottom;

  }
}
