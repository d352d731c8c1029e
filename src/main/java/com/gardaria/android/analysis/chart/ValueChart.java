/*
 * Builds a chart from a period summary on top of the base graph controller. It turns the summary's
 * values into screen points and axis ticks, draws the tick values and labels, and then picks one
 * of three renderings. A day view gets a single centred marker with the last value written on it.
 * An out-of-range summary gets only a marker at the final point, and any other summary gets the
 * full polyline.
 */
package com.gardaria.android.analysis.chart;

import android.graphics.Paint;
import android.graphics.PointF;

import com.gardaria.android.R;
import com.gardaria.android.analysis.graph.AnalysisGraphController;
import com.gardaria.android.analysis.graph.GraphMarker;
import com.gardaria.android.analysis.model2.PeriodSummary;
import com.gardaria.android.util.DeviceUtil;

import java.util.List;

public class ValueChart extends AnalysisGraphController {

    public ValueChart(PeriodSummary periodSummary, float cheight) {
        super(cheight);

        List<Float> values = periodSummary.getValues();

        // With no values there are no points or ticks to compute, so nothing is drawn beyond what
        // the base constructor set up.
        if(values.size() == 0) {
            return;
        }

        java.util.List<PointF> polylinePoints = computePoints(values);
        List<Float> ticks = computeTicks(values);

        drawAxisValues(ticks, periodSummary);
        drawLabels(periodSummary.getLabels(), periodSummary);

        if(periodSummary.isDayView()){
            PointF point = polylinePoints.get(polylinePoints.size() - 1);
            drawValueLabel(periodSummary, point, periodSummary.getLastValue());
        }else if (periodSummary.isOutOfRange()) {
            PointF point = polylinePoints.get(polylinePoints.size() - 1);
            drawEndPoint(point);
        }else{
            drawPolyline(polylinePoints);
        }
    }

    private void drawEndPoint(PointF point) {
        final Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.loox_green));
        paint.setAntiAlias(true);

        float size =  DeviceUtil.dpToPixelsBoxed(5).intValue();

        graph = new GraphMarker(canvas, point, size);
        graph.setPaint(paint);
        graph.draw();
    }

    private void drawValueLabel(PeriodSummary periodSummary, PointF point, float value) {
        // The marker is moved to the horizontal centre of the chart by changing the passed point
        // in place; its y stays as computed from the last value.
        point.x = width / 2F;

        float radius =  DeviceUtil.dpToPixelsBoxed(5).intValue();
        Paint circlePaint = new Paint();
        circlePaint.setColor(context.getResources().getColor(R.color.loox_green));
        circlePaint.setAntiAlias(true);

        graph = new GraphMarker(canvas, point, radius);
        graph.setPaint(circlePaint);
        graph.draw();

        Paint textPaint = createPaint(16, true);
        textPaint.setColor(context.getResources().getColor(R.color.loox_white));
        graph.setPaint(textPaint);


        float fontSize = DeviceUtil.dpToPixelsBoxed(20).intValue();
        String string = periodSummary.formatValue(value);
        graph.drawLabel(string, fontSize);
    }
}
