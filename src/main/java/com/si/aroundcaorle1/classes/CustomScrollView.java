/*
 * A HorizontalScrollView with a flag that gates all of its touch handling.
 */
package com.si.aroundcaorle1.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view whose touch scrolling can be switched off; scrollTo and animators
 * still move it.
 */
public class CustomScrollView extends HorizontalScrollView {

	private boolean bEnableScrolling = true;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnableScrolling(boolean bEnableScrolling) {
		this.bEnableScrolling = bEnableScrolling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When disabled, the short-circuit && skips super, so this view never steals touches from
		// its children. For the same reason, onTouchEvent never scrolls from drags.
		return bEnableScrolling && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return bEnableScrolling && super.onTouchEvent(event);
	}
}
