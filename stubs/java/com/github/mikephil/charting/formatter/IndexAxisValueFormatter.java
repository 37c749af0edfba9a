// Stand-in for MPAndroidChart's IndexAxisValueFormatter (no registry here serves MPAndroidChart):
// labels an axis value by the label at that index.
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter extends ValueFormatter {
    private final String[] labels;

    public IndexAxisValueFormatter(String... labels) {
        this.labels = labels.clone();
    }

    /**
     * The label at the value rounded to a whole index, or "" when there is none.
     */
    @Override
    public String getFormattedValue(float value) {
        int index = Math.round(value);
        return index >= 0 && index < labels.length ? labels[index] : "";
    }
}
