// Stand-in for the MPAndroidChart charting library, which no registry here serves: it keeps the
// data and settings given and draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
