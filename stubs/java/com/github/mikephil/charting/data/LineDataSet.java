// Stand-in for MPAndroidChart's LineDataSet (no registry here serves MPAndroidChart): a line's
// entries and how its line, circles and values are drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineDataSet {
    private final List<Entry> values;
    private final String label;
    private List<Integer> circleColors = Collections.singletonList(Color.WHITE);
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private boolean drawCircleHole = true;
    private boolean drawValues = true;
    private int highLightColor = Color.BLACK;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values == null ? new ArrayList<Entry>() : values;
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public int getEntryCount() {
        return values.size();
    }

    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    /**
     * One colour per circle, in the entries' order; a shorter list starts again from its first.
     */
    public void setCircleColors(List<Integer> colors) {
        circleColors = colors;
    }

    public List<Integer> getCircleColors() {
        return circleColors;
    }

    public int getCircleColor(int index) {
        return circleColors.get(index % circleColors.size());
    }

    /** In dp. */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** In dp. */
    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }
}
