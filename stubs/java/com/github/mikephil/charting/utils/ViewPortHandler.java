// Stand-in for MPAndroidChart's ViewPortHandler (no registry here serves MPAndroidChart): keeps how
// far a chart may be zoomed on each axis.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
    private float maxScaleX = Float.MAX_VALUE;
    private float maxScaleY = Float.MAX_VALUE;

    public void setMaximumScaleX(float scale) {
        maxScaleX = scale;
    }

    public void setMaximumScaleY(float scale) {
        maxScaleY = scale;
    }
}
