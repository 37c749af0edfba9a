/*
 * Chart marker inflated from the given layout. Its tvContent view shows the tapped entry's y value
 * rounded to a whole number. The chart library calls refreshContent before drawing the marker and
 * getOffset to place it.
 */
package com.ralmedex.utils;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.ralmedex.R;

/**
 * Chart marker that shows the AQI value of the tapped reading, centred above it.
 */
public class MyMarkerView extends MarkerView {
    private TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Rounds before setting the text, so 117.6 shows as 118. The super call comes after the
        // text is set, so the view is laid out with the new text.
        tvContent.setText(String.valueOf(Math.round(e.getY())));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width and up by the full height puts the marker's bottom
        // centre on the point: a 100 by 40 view gets the offset (-50, -40).
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
