// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry reachable
// here serves. Only what Administrare.LoadChartPlatiData calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * Points drawn as one line, with a label and the colours of the line and of its values.
 */
public class LineDataSet {

    List<Entry> entries;
    String label;
    int color = Color.BLACK;
    int valueTextColor = Color.BLACK;
    float lineWidth = 1;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    /** Width in dp. */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
