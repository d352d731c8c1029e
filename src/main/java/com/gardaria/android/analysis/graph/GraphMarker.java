/*
 * A point marker that is also its own touch target. The circle of the given radius is drawn on the
 * shared canvas, and the inherited TouchArea covers the square around it.
 */
package com.gardaria.android.analysis.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class GraphMarker extends TouchArea {

  PointF center;
  float radius;
  Canvas canvas;
  Paint paint;

  public GraphMarker(Canvas canvas, PointF center, float radius) {

    super(center, radius);
    this.center = center;
    this.canvas = canvas;
    this.radius = radius;
  }

  public void draw() {

    if (this.paint == null) {
      return;
    }

    if (this.canvas == null) {
      return;
    }

    if (this.center == null) {
      return;
    }

    paint.setAntiAlias(true);

    this.canvas.drawCircle(center.x, center.y, radius, paint);
  }

  /**
   * Text goes at the center, shifted down by distance pixels, using the paint from setPaint.
   */
  public void drawLabel(String label, float distance) {

    if (this.canvas != null) {
      this.canvas.drawText(label, this.center.x, this.center.y + distance, paint);
    }
  }

  public void setPaint(Paint paint) {

    this.paint = paint;
  }
}
