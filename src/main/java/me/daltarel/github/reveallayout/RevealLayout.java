/*
 * Switches all of its direct children between visible and hidden together. show makes them visible
 * and fades the whole frame in from transparent over 300 ms.
 */
package me.daltarel.github.reveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

// A frame whose content can be hidden, then revealed with a short fade.
public class RevealLayout extends FrameLayout {

    public RevealLayout(Context context) {
        super(context);
    }

    public RevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentShown(boolean shown) {
        for (int i = 0; i < getChildCount(); i++) {
            // INVISIBLE rather than GONE keeps each child's space in the layout, so revealing them
            // later does not shift the layout.
            getChildAt(i).setVisibility(shown ? VISIBLE : INVISIBLE);
        }
    }

    public void show() {
        setContentShown(true);
        AlphaAnimation reveal = new AlphaAnimation(0f, 1f);
        reveal.setDuration(300);
        startAnimation(reveal);
    }
}
