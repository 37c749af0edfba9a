// Stand-in for MPAndroidChart's ValueFormatter (no registry here serves MPAndroidChart): turns an
// axis value into the label drawn for it.
package com.github.mikephil.charting.formatter;

public class ValueFormatter {
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
