/*
 * setType picks which stored flag the box stands for, shows its current value, and then writes
 * every toggle back through Tools.
 */
package com.talvovan.speed.info.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

// A check box bound to one stored flag: it shows the flag and stores each change.
public class CheckBoxWithPref extends CheckBox {

    /**
     * Values for setType. Any value other than TYPE_LOAD_ON_STARTUP falls to the
     * show-when-connected flag, so TYPE_SHOW_WHEN_CONNECTED is never compared directly.
     */
    public static final int TYPE_LOAD_ON_STARTUP = 1;
    public static final int TYPE_SHOW_WHEN_CONNECTED = 2;

    public CheckBoxWithPref(Context context) {
        super(context);
    }

    public CheckBoxWithPref(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxWithPref(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call once after the view is built. setChecked runs before the listener is attached, so
     * loading the stored value does not write it straight back. The show-when-connected default
     * here is true.
     */
    public void setType(int type) {
        final String name;
        boolean defaultValue;
        if (type == TYPE_LOAD_ON_STARTUP) {
            name = Constants.EXTRA_LOAD_ON_STARTUP;
            defaultValue = Constants.DEFAULT_LOAD_ON_STARTUP;
        } else {
            name = Constants.EXTRA_SHOW_WHEN_CONNECTED;
            defaultValue = true;
        }
        setChecked(Tools.getBooleanPreferences(getContext(), name, defaultValue));
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the flag on each change, so the value survives without a separate save
                // step.
                Tools.writePreferences(getContext(), name, isChecked);
            }
        });
    }
}
