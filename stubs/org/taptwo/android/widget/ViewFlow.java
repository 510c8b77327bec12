// Stand-in for the ViewFlow page-flow widget library, which no registry here serves.
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one view of its adapter at a time. A horizontal swipe moves to the next view (leftwards)
 * or the previous one (rightwards), and tells the listener and the indicator.
 */
public class ViewFlow extends FrameLayout {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter adapter;
    private int currentPosition;
    private ViewSwitchListener viewSwitchListener;
    private TitleFlowIndicator indicator;
    private float downX;

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter, int position) {
        this.adapter = adapter;
        showView(position);
    }

    public void setFlowIndicator(TitleFlowIndicator indicator) {
        this.indicator = indicator;
        indicator.onSwitched(currentPosition, adapter.getCount());
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        viewSwitchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return event.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Acts only when the finger lifts, so the content does not follow the drag as it does in the
     * library.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (dx < -slop && currentPosition < adapter.getCount() - 1) {
                switchTo(currentPosition + 1);
            } else if (dx > slop && currentPosition > 0) {
                switchTo(currentPosition - 1);
            }
        }
        return true;
    }

    private void switchTo(int position) {
        View view = showView(position);
        if (viewSwitchListener != null) {
            viewSwitchListener.onSwitched(view, position);
        }
    }

    /**
     * Swaps in a new view from the adapter at once, with no scrolling and no neighbouring views
     * kept loaded, unlike the library.
     */
    private View showView(int position) {
        currentPosition = position;
        removeAllViews();
        View view = adapter.getView(position, null, this);
        addView(view);
        if (indicator != null) {
            indicator.onSwitched(position, adapter.getCount());
        }
        return view;
    }
}
