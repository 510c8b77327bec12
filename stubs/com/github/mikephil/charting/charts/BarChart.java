// Stand-in for the MPAndroidChart charting library, which no registry here serves: it keeps the
// data and settings given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends Chart<BarData> {

    boolean drawValueAboveBar;
    boolean drawValuesForWholeStack;
    boolean drawUnitsInChart = true;
    boolean threeD;
    boolean drawLegend = true;
    float valueTextSize;
    int maxVisibleValueCount;
    int animationMillis;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public void setDrawValuesForWholeStack(boolean enabled) {
        drawValuesForWholeStack = enabled;
    }

    public void setDrawUnitsInChart(boolean enabled) {
        drawUnitsInChart = enabled;
    }

    public void set3DEnabled(boolean enabled) {
        threeD = enabled;
    }

    public void setDrawLegend(boolean enabled) {
        drawLegend = enabled;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /**
     * Only records the duration; in MPAndroidChart this animates the Y values over that many
     * milliseconds.
     */
    public void animateY(int durationMillis) {
        animationMillis = durationMillis;
    }
}
