/*
 * Renders an analysis chart into a screen-wide bitmap shown in an ImageView. The constructor
 * allocates the bitmap and a Canvas on it. computePoints maps data values to pixel positions
 * inside fixed dp margins. drawPolyline, drawAxisValues and drawLabels then paint the line, the
 * grid rows with value text, and the bottom labels onto that shared canvas. computeTicks derives
 * evenly spaced row values from the data range. When allocation failed or releaseBitmap has run,
 * the canvas is null and drawing is skipped or logged.
 */
package com.gardaria.android.analysis.graph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardaria.android.R;
import com.gardaria.android.analytics.TrackingLogger;
import com.gardaria.android.core.view.BaseWidget;
import com.gardaria.android.f.font.FontCache;
import com.gardaria.android.analysis.model2.PeriodSummary;
import com.gardaria.android.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class AnalysisGraphController extends BaseWidget<LinearLayout> {

  private ImageView imageView;
  protected GraphMarker graph;
  protected float width;
  protected float height;
  protected Canvas canvas;

  public ImageView getImageView() { return imageView; }

  public AnalysisGraphController(float height) {

    this.height = height;

    view = inflateView(R.layout.analysis_graph_view, null);
    LinearLayout content = view;

    this.imageView = (ImageView) content.findViewById(R.id.analysis_graph_view__image);
    this.width = DeviceUtil.getScreenWidthPx();

     //With Bitmap.Config.ARGB_8888 two times more RAM is needed than Bitmap.Config.RGB_565 (128x8x4/128x8x2)
      Bitmap bitmap;
      // ARGB_8888 is tried first; the RGB_565 fallback is filled with the white color resource
      // before use.
      try {
          bitmap = Bitmap.createBitmap((int) this.width, (int) height, Bitmap.Config.ARGB_8888);
          canvas = new Canvas(bitmap);
      } catch (OutOfMemoryError ex) {
          try {
              TrackingLogger.logUntagged("Out Of Memory Error in AnalysisGraphControllerBase with Bitmap.Config.ARGB_8888: " + ex.toString());
              // If the device has not enough RAM free for using ARGB_8888 we can use RGB_565. This costs less RAM
              bitmap = Bitmap.createBitmap((int) this.width, (int) height, Bitmap.Config.RGB_565);
              canvas = new Canvas(bitmap);
              canvas.drawColor(context.getResources().getColor(R.color.loox_white));
          } catch (OutOfMemoryError e) {
              TrackingLogger.logUntagged("Out Of Memory Error in AnalysisGraphControllerBase with Bitmap.Config.RGB_565: " + e.toString());

              // If both allocations fail, canvas stays null and the ImageView gets no bitmap.
              return;
          }
      }

      imageView.setImageBitmap(bitmap);
  }

  /**
   * Spaces the labels evenly between 30dp side margins, with text centered and the baseline 10dp
   * above the bottom. Example: three labels on width W land at x = 30dp, W/2 and W - 30dp. In day
   * view the first label starts at W/2 and later ones keep the same step.
   */
  protected void drawLabels(List<String> labels, PeriodSummary model) {

    float padding = DeviceUtil.dpToPixelsBoxed(30);
    float freeSpace = this.width - 2 * padding;
    float space = freeSpace / (labels.size() - 1);
    float reference = padding;
    Paint paint = createPaint(14, false);
    float offset = DeviceUtil.dpToPixelsBoxed(10);
    if(model.isDayView())
      reference = this.width / 2;

    if (canvas == null) {
      return;
    }

    for (String label : labels) {
      float x = reference;
      float y = difference(this.height, offset);
      canvas.drawText(label, x, y, paint);
      reference += space;
    }
  }

  /**
   * Draws one full-width grid line per point at its y. The value at the same index, formatted by
   * the model, is drawn as left-aligned text 5dp from the left and 15dp below the line.
   */
  public void drawAxisValues(List<Float> values, PeriodSummary model) {

    List<PointF> points = computePoints(values);

    Paint paintLine = new Paint();
    paintLine.setColor(context.getResources().getColor(R.color.loox_blue_grey_dark));
    paintLine.setStrokeWidth(1);
    paintLine.setAntiAlias(true);
    paintLine.setStyle(Paint.Style.STROKE);

    int left = DeviceUtil.dpToPixelsBoxed(5);
    int offset = DeviceUtil.dpToPixelsBoxed(15);

    Paint paint = createPaint(12, false);
    paint.setTextAlign(Paint.Align.LEFT);

    for (int i = 0; i < points.size(); i++) {

      // A NullPointerException, such as from a null canvas, is logged and the loop goes on.
      try {
        canvas.drawLine(0, points.get(i).y, this.width, points.get(i).y, paintLine);
      }catch (NullPointerException ex){
        TrackingLogger.logUntagged("Null pointer exception on canvas.drawLine");
      }

      try {
        canvas.drawText(model.formatValue(values.get(i)), left, points.get(i).y + offset, paint);
      }catch (NullPointerException ex){
        TrackingLogger.logUntagged("Null pointer exception on canvas.drawText");
      }
    }
  }

  /**
   * Strokes a 4dp green path through the points in list order. The list needs at least one point,
   * since the path starts at index 0.
   */
  public void drawPolyline(List<PointF> points) {

    Paint paint = new Paint();
    paint.setColor(this.context.getResources().getColor(R.color.loox_green));
    paint.setStrokeWidth(DeviceUtil.dpToPixelsBoxed(4));
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);

    Path path = new Path();
    path.moveTo(points.get(0).x, points.get(0).y);

    for (PointF point : points) {
      path.lineTo(point.x, point.y);
    }

    if (canvas != null) {
      canvas.drawPath(path, paint);
    }
  }

  /**
   * Starts at 0, so input that is all negative or all null yields 0.
   */
  protected float findMax(List<Float> values) {

    float max = 0;
    for (Float value : values) {
      if (value == null) {
        continue;
      }
      if (value > max) {
        max = value;
      }
    }
    return max;
  }

  /**
   * Expects the BitmapDrawable set by the constructor. Afterwards the canvas null checks turn
   * drawLabels and drawPolyline into no-ops.
   */
  public void releaseBitmap( ){
    ((BitmapDrawable)imageView.getDrawable()).getBitmap().recycle();
    canvas=null;
    graph = null;
    imageView.setImageDrawable(null);
  }

  public GraphMarker getGraph() {

    return graph;
  }

  /**
   * Splits the range into four equal steps and returns every tick from min up to max. Example: 10
   * and 20 give step 2.5 and ticks 10, 12.5, 15, 17.5, 20. A flat series at 5 widens to 3..7 with
   * ticks 3, 4, 5, 6, 7.
   */
  protected List<Float> computeTicks(List<Float> values) {


    float max = findMax(values);
    float min = findMin(values, max);
    if (max == min) {
      max += 2;
      min -= 2;
    }

    // When the range is below 0.4 the step is raised to 0.1, giving fewer than five ticks.
    float speed = Math.abs((max - min) / 4);
    if (speed < 0.1) {
      speed = 0.1f;
    }

    float factor = 0;
    float value = min + factor * speed;
    List<Float> rows = new ArrayList<Float>();
    while (value <= max) {
      rows.add(value);
      factor++;
      value = min + factor * speed;
    }

    return rows;
  }

  /**
   * Starts from max, so it returns max when no non-null value is smaller.
   */
  protected float findMin(List<Float> values, float max) {

    float min = max;
    for (Float value : values) {
      if (value == null) {
        continue;
      }
      if (value < min) {
        min = value;
      }
    }
    return min;
  }

  /**
   * Maps each non-null value into margins of 30dp left, right and top and 60dp bottom. x steps
   * evenly by index, and larger values get a smaller y. Nulls advance x but add no point, so the
   * result can be shorter than the input. Example: for values 2 and 6, the 6 gets ratio 100 and y
   * = top, and the 2 gets ratio 0 and y = top + maxHeight.
   */
  protected List<PointF> computePoints(List<Float> values) {

    List<PointF> points = new ArrayList<>(values.size());

    float top = DeviceUtil.dpToPixelsFloat(30);
    float bottom = DeviceUtil.dpToPixelsFloat(60);
    float right = DeviceUtil.dpToPixelsFloat(30);
    float left = DeviceUtil.dpToPixelsFloat(30);

    float space = (this.width - (right + left)) / (values.size() - 1);
    float maxHeight = this.height - (bottom + top);

    float max = findMax(values);
    float min = findMin(values, max);
    // Widening a flat range keeps chartHeight nonzero for toPercent.
    if (min == max) {
      max += 2;
      min -= 2;
    }

    float xAxis = left;
    for (Float value : values) {

      if (value == null) {
        xAxis += space;
        continue;
      }

      // negative values shift this point's scale by 2 without changing the others
      float lower = min;
      float upper = max;
      if(value < 0){
        value += 2;
        lower +=2;
        upper +=2;
      }

      PointF point = new PointF();

      float distance = DeviceUtil.dpToPixelsFloat(value - lower);
      float chartHeight = DeviceUtil.dpToPixelsFloat(upper - lower);
      float ratio = this.toPercent(chartHeight, distance);
      float heightPercent = ratio * (maxHeight / 100);
      float yAxis = difference(maxHeight, heightPercent);

      point.x = xAxis;
      point.y = yAxis + top;

      points.add(point);
      xAxis += space;
    }

    return points;
  }

  public Paint createPaint(int size, boolean bold) {

    Typeface localTypeface;

    if(bold) {
      localTypeface = FontCache.getTypeface("fonts/Gesta-Bold.otf", context);
    }else{
      localTypeface = FontCache.getTypeface("fonts/Gesta-Regular.otf", context);
    }

    Paint dataPaint = new Paint();
    dataPaint.setTypeface(localTypeface);
    dataPaint.setTextSize(DeviceUtil.dpToPixelsBoxed(size));
    dataPaint.setShader(null);
    dataPaint.setAntiAlias(true);
    dataPaint.setTextAlign(Paint.Align.CENTER);
    dataPaint.setColor(context.getResources().getColor(R.color.loox_white));

    return dataPaint;
  }

  /**
   * Returns data as a percent of compared, e.g. 10 of 40 gives 25.
   */
  protected float toPercent(float compared, float data) {

    return 100 / compared * (data);
  }

  protected float difference(float first, float second) {

    return first - second;
  }
}
