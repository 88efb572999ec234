/*
 * A flow layout: onMeasure walks the visible children in order to find where lines wrap and how
 * tall the block is, and onLayout repeats the same walk to place them. Every child must carry
 * PredicateLayout.LayoutParams. Its horizontal spacing is added after each child, and its vertical
 * spacing is added to the line height. nLineHeight, the tallest child plus its vertical spacing,
 * is worked out while measuring and reused for every line in onLayout, so onLayout relies on
 * onMeasure having run first.
 */
package com.si.aroundcaorle1.classes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when a child does not fit.
 */
public class PredicateLayout extends ViewGroup {

	private int nLineHeight;

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public final int horizontalSpacing;
		public final int verticalSpacing;

		public LayoutParams(int horizontalSpacing, int verticalSpacing) {
			// The width and height of 0 are never read; children are measured with this layout's
			// own specs.
			super(0, 0);
			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
		}
	}

	public PredicateLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int nWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// An UNSPECIFIED width gives no bound, so children never wrap and the layout widens to fit
		// a single line.
		boolean bWidthBound = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int nXPos = getPaddingLeft();
		int nYPos = getPaddingTop();
		int nMaxRight = 0;
		nLineHeight = 0;
		int nChildWidthSpec = MeasureSpec.makeMeasureSpec(nWidth, bWidthBound ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
		// The height is unconstrained so that each child reports its natural height.
		int nChildHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		for (int nIndex = 0; nIndex < getChildCount(); nIndex++) {
			View child = getChildAt(nIndex);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			child.measure(nChildWidthSpec, nChildHeightSpec);
			int nChildWidth = child.getMeasuredWidth();
			nLineHeight = Math.max(nLineHeight, child.getMeasuredHeight() + lp.verticalSpacing);
			// Wraps when the child's right edge would pass the content's right edge. Example: with
			// width 300, padding 10 on each side and children 100 wide with spacing 5, nXPos goes
			// 10, 115, 220. Since 220 + 100 > 290, the third child starts a new line.
			if (bWidthBound && nXPos + nChildWidth > nWidth + getPaddingLeft()) {
				nXPos = getPaddingLeft();
				nYPos += nLineHeight;
			}
			nXPos += nChildWidth + lp.horizontalSpacing;
			// nMaxRight includes the trailing spacing of the widest line.
			nMaxRight = Math.max(nMaxRight, nXPos);
		}

		int nHeight = nYPos + nLineHeight + getPaddingBottom();
		// An EXACTLY height replaces the computed one.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			nHeight = MeasureSpec.getSize(heightMeasureSpec);
		}
		int nMeasuredWidth = bWidthBound ? MeasureSpec.getSize(widthMeasureSpec) : nMaxRight + getPaddingRight();
		setMeasuredDimension(nMeasuredWidth, nHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int nWidth = r - l;
		int nXPos = getPaddingLeft();
		int nYPos = getPaddingTop();

		for (int nIndex = 0; nIndex < getChildCount(); nIndex++) {
			View child = getChildAt(nIndex);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int nChildWidth = child.getMeasuredWidth();
			// The same bound as in onMeasure: with the measured width, r - l minus the right
			// padding equals the content width plus the left padding.
			if (nXPos + nChildWidth > nWidth - getPaddingRight()) {
				nXPos = getPaddingLeft();
				nYPos += nLineHeight;
			}
			child.layout(nXPos, nYPos, nXPos + nChildWidth, nYPos + child.getMeasuredHeight());
			nXPos += nChildWidth + lp.horizontalSpacing;
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children added without params get a spacing of 1 pixel in each direction.
		return new LayoutParams(1, 1);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}
}
