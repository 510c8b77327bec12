// Stand-in for the MPAndroidChart charting library, which no registry here serves: it keeps the
// data and settings given and draws nothing.
package com.github.mikephil.charting.utils;

public class YLabels {

    public enum YLabelPosition { LEFT, RIGHT, BOTH_SIDED }

    YLabelPosition position = YLabelPosition.LEFT;
    ValueFormatter formatter;
    int textColor;

    public void setPosition(YLabelPosition position) {
        this.position = position;
    }

    public void setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
