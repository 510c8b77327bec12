/*
 * Shows a hint image that slides sideways across its parent and then hides itself. startAnimation
 * makes it visible and runs the slide, and the listener sets it GONE when the slide finishes.
 */
package com.talvovan.speed.info.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

// A finger that swipes across the data usage pages once, to show that they can be swiped.
public class ShowCaseImageView extends ImageView {

    public ShowCaseImageView(Context context) {
        super(context);
    }

    public ShowCaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        setVisibility(VISIBLE);
        // X moves from 30% of the parent's width to the right of the view's place to 30% to the
        // left. Y stays fixed.
        TranslateAnimation swipe = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.3f,
                Animation.RELATIVE_TO_PARENT, -0.3f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        swipe.setDuration(1000);
        // One repeat plays the 1000 ms swipe twice, 2000 ms in all, before onAnimationEnd hides
        // the view.
        swipe.setRepeatCount(1);
        swipe.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // This resolves to View's startAnimation(Animation), not the no-argument method above, so
        // it does not recurse.
        startAnimation(swipe);
    }
}
