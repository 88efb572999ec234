/*
 * Clips every draw to a circle rebuilt from the view's current size.
 */
package com.si.aroundcaorle1.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view drawn clipped to the circle that fits its bounds.
 */
public class RoundedImageView extends ImageView {

	private final Path clipPath = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float fRadius = Math.min(getWidth(), getHeight()) / 2f;
		clipPath.reset();
		// Example: a 200x100 view gives a circle of radius 50 centred at (100, 50). The path is
		// reset first because it is reused across draws.
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, fRadius, Path.Direction.CW);
		// Clipping before super.onDraw limits the drawable to the circle.
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}
}
