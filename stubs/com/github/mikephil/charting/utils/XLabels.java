// Stand-in for the MPAndroidChart charting library, which no registry here serves: it keeps the
// data and settings given and draws nothing.
package com.github.mikephil.charting.utils;

public class XLabels {

    public enum XLabelPosition { TOP, BOTTOM }

    XLabelPosition position = XLabelPosition.TOP;
    boolean centerXLabelText;
    int spaceBetweenLabels;

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

    public void setCenterXLabelText(boolean enabled) {
        centerXLabelText = enabled;
    }

    public void setSpaceBetweenLabels(int characters) {
        spaceBetweenLabels = characters;
    }
}
