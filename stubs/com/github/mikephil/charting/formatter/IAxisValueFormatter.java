// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry reachable
// here serves. Only what Administrare.LoadChartPlatiData calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Turns an axis value into the label the chart draws for it.
 */
public interface IAxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);
}
