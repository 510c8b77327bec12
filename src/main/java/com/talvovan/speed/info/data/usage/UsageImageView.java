/*
 * ImageView that paints a filled circle in usage_circle_color on top of its image, at an alpha set
 * through setAlpha. Usage rows use this to shade each day by its share of the largest usage.
 */
package com.talvovan.speed.info.data.usage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talvovan.speed.info.R;

public class UsageImageView extends ImageView {
	int alpha = 255;
	
	public UsageImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public UsageImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public UsageImageView(Context context) {
		super(context);
	}
	
	/**
	 * Stores the alpha for onDraw instead of passing it to ImageView, so callers must call
	 * invalidate to see the change.
	 */
	@Override
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = this.getWidth();
		int height = this.getHeight();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getResources().getColor(R.color.usage_circle_color));
		paint.setAlpha(alpha);
		// The circle is centred and its radius is half the width, so a view shorter than it is
		// wide clips the circle.
		canvas.drawCircle(width / 2, height / 2, width / 2, paint);
	}

}
