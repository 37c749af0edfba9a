// Stand-in for MPAndroidChart's Legend (no registry here serves MPAndroidChart): of which only
// whether it is shown is kept.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
