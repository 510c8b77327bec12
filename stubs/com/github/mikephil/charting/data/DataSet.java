// Stand-in for the MPAndroidChart charting library, which no registry here serves: it keeps the
// data and settings given and draws nothing.
package com.github.mikephil.charting.data;

import java.util.List;

public class DataSet<T extends Entry> {

    private final List<T> yVals;
    private final String label;
    int color;

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
