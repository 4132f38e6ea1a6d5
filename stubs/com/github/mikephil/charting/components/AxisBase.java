// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry reachable
// here serves. Only what Administrare.LoadChartPlatiData calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * An axis of a chart: labels its values through its formatter.
 */
public abstract class AxisBase {

    IAxisValueFormatter valueFormatter;

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public String getFormattedValue(float value) {
        if (valueFormatter == null) {
            return String.valueOf(value);
        }
        return valueFormatter.getFormattedValue(value, this);
    }
}
