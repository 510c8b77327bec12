// Stand-in for the ViewFlow page-flow widget library, which no registry here serves.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the current page's title in the selected colour between the titles of its neighbours in
 * the deselected colour.
 */
public class TitleFlowIndicator extends TextView {

    private TitleProvider titleProvider;
    private int selectedColor;
    private int deselectedColor;

    public TitleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(Context context, Typeface typeface, int selectedColor, int deselectedColor) {
        this.selectedColor = selectedColor;
        this.deselectedColor = deselectedColor;
        setTypeface(typeface);
    }

    public void setTitleProvider(TitleProvider titleProvider) {
        this.titleProvider = titleProvider;
    }

    /**
     * Sets the titles as coloured text spans at each switch, while the library draws them itself
     * and slides them along as the flow scrolls.
     */
    void onSwitched(int position, int count) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (position > 0) {
            append(text, titleProvider.getTitle(position - 1) + "   ", deselectedColor);
        }
        append(text, titleProvider.getTitle(position), selectedColor);
        if (position < count - 1) {
            append(text, "   " + titleProvider.getTitle(position + 1), deselectedColor);
        }
        setText(text);
    }

    private static void append(SpannableStringBuilder text, String part, int color) {
        int start = text.length();
        text.append(part);
        text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
