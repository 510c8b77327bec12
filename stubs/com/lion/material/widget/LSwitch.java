// Stand-in for the material widget library that gives LSwitch, which no registry here serves.
package com.lion.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class LSwitch extends Switch {

    public LSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
