// Stand-in for the MPAndroidChart charting library, which no registry here serves: it keeps the
// data and settings given and draws nothing.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
