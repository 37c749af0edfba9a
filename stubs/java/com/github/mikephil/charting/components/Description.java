// Stand-in for MPAndroidChart's Description (no registry here serves MPAndroidChart): the chart's
// caption, of which only whether it is shown is kept.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
