// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), which no registry reachable
// here serves. Only what Administrare.LoadChartPlatiData calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The data sets a LineChart draws.
 */
public class LineData {

    List<LineDataSet> dataSets = new ArrayList<>();

    public void addDataSet(LineDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }
}
