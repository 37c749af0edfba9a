// Stand-in for MPAndroidChart's MarkerView (no registry here serves MPAndroidChart): a view, made
// from a layout, that a chart shows over the value tapped.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Subclasses fill their views in refreshContent and call super to lay the marker out again.
 */
public class MarkerView extends RelativeLayout {
    private LineChart chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setChartView(LineChart chart) {
        chartView = chart;
    }

    /**
     * Where the marker's top left sits, relative to the point drawn at.
     */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }

    public void refreshContent(Entry e, Highlight highlight) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Draws the marker at the given point of the chart, moved by getOffset().
     */
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffset();
        int saved = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
