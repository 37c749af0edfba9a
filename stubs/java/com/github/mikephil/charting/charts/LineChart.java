// Stand-in for MPAndroidChart's LineChart (no registry here serves MPAndroidChart): a view that keeps
// its data, axes, marker and settings, draws its lines plainly, and on a tap shows its marker over
// the nearest value. Zooming and dragging are kept as settings only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    /**
     * This stub never gives the handler the view's size. In MPAndroidChart, the chart sets its
     * viewport handler's dimensions as it is laid out.
     */
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private MarkerView marker;
    private Highlight highlighted;
    /**
     * This setting is only stored; this stub never draws a grid background.
     */
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    /**
     * These drag, scale and pinch settings are only stored; this stub neither pans nor zooms.
     * MPAndroidChart pans and scales the chart on touch when they are on.
     */
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean pinchZoom;
    private boolean highlightPerTap = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the data and clears the highlighted value.
     */
    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    /**
     * The value last tapped, or null.
     */
    public Highlight getHighlighted() {
        return highlighted;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleXEnabled = enabled;
        scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    // Plotting area, in pixels: the view less a margin of 16 dp on each side.
    private float margin() {
        return 16 * getResources().getDisplayMetrics().density;
    }

    private float[] xRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                min = Math.min(min, e.getX());
                max = Math.max(max, e.getX());
            }
        }
        return new float[]{min, max > min ? max : min + 1};
    }

    private float[] yRange() {
        float min = axisLeft.getAxisMinimum(), max = axisLeft.getAxisMaximum();
        if (Float.isNaN(min) || Float.isNaN(max)) {
            float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getValues()) {
                    low = Math.min(low, e.getY());
                    high = Math.max(high, e.getY());
                }
            }
            min = Float.isNaN(min) ? low : min;
            max = Float.isNaN(max) ? high : max;
        }
        return new float[]{min, max > min ? max : min + 1};
    }

    private float pixelX(float x, float[] range) {
        return margin() + (x - range[0]) / (range[1] - range[0]) * (getWidth() - 2 * margin());
    }

    private float pixelY(float y, float[] range) {
        return getHeight() - margin() - (y - range[0]) / (range[1] - range[0]) * (getHeight() - 2 * margin());
    }

    /**
     * A tap highlights the value nearest to it along x and refreshes the marker with it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        // Only a tap's release is handled, and it always sets the highlight. MPAndroidChart also
        // clears the highlight when the same value is tapped again.
        if (event.getAction() == MotionEvent.ACTION_UP && highlightPerTap && data != null && data.getEntryCount() > 0) {
            float[] xr = xRange();
            Entry nearest = null;
            int nearestSet = 0;
            for (int s = 0; s < data.getDataSetCount(); s++) {
                for (Entry e : data.getDataSetByIndex(s).getValues()) {
                    if (nearest == null || Math.abs(pixelX(e.getX(), xr) - event.getX())
                            < Math.abs(pixelX(nearest.getX(), xr) - event.getX())) {
                        nearest = e;
                        nearestSet = s;
                    }
                }
            }
            highlighted = new Highlight(nearest.getX(), nearest.getY(), nearestSet);
            if (marker != null) {
                marker.refreshContent(nearest, highlighted);
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float[] xr = xRange(), yr = yRange();
        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (LineDataSet set : data.getDataSets()) {
            Entry previous = null;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = pixelX(e.getX(), xr), py = pixelY(e.getY(), yr);
                if (previous != null) {
                    // Every line is light grey here, unlike MPAndroidChart, which draws each line
                    // in its data set's colour.
                    paint.setColor(Color.LTGRAY);
                    paint.setStrokeWidth(set.getLineWidth() * density);
                    canvas.drawLine(pixelX(previous.getX(), xr), pixelY(previous.getY(), yr), px, py, paint);
                }
                paint.setColor(set.getCircleColor(i));
                canvas.drawCircle(px, py, set.getCircleRadius() * density, paint);
                // Only x labels are drawn. This stub draws no y labels, grid lines, axis lines,
                // legend or description, all of which MPAndroidChart draws when enabled.
                if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
                    paint.setColor(xAxis.getTextColor());
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX()), px,
                            xAxis.getPosition() == XAxis.XAxisPosition.TOP ? margin() / 2 : getHeight() - margin() / 4, paint);
                }
                previous = e;
            }
        }
        if (marker != null && highlighted != null) {
            marker.draw(canvas, pixelX(highlighted.getX(), xr), pixelY(highlighted.getY(), yr));
        }
    }
}
