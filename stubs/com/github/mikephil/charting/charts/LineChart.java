// Stand-in for the MPAndroidChart charting library, which no registry here serves: it keeps the
// data and settings given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends Chart<LineData> {

    boolean touchEnabled = true;
    int gridColor;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }
}
