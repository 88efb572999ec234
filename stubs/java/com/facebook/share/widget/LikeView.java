/*
 * Stand-in for the Facebook SDK's LikeView (a sign-in service's button that can't be had here):
 * a plain view that keeps the object and style it is given and shows a "Like" label once it
 * has an object.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LikeView extends FrameLayout {

	public enum Style { STANDARD, BUTTON, BOX_COUNT }

	public enum AuxiliaryViewPosition { BOTTOM, INLINE, TOP }

	public enum ObjectType { UNKNOWN, OPEN_GRAPH, PAGE }

	private Style style = Style.STANDARD;
	private AuxiliaryViewPosition auxiliaryViewPosition = AuxiliaryViewPosition.BOTTOM;
	private String objectId;
	private ObjectType objectType = ObjectType.UNKNOWN;
	private final TextView label;

	public LikeView(Context context) {
		this(context, null);
	}

	public LikeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		label = new TextView(context);
		label.setText("Like");
		label.setVisibility(GONE);
		addView(label);
	}

	/**
	 * Like the position setter below, it only stores the value; the SDK's view redraws itself when
	 * either changes.
	 */
	public void setLikeViewStyle(Style style) {
		this.style = style;
	}

	public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
		this.auxiliaryViewPosition = position;
	}

	public void setObjectIdAndType(String objectId, ObjectType objectType) {
		this.objectId = objectId;
		this.objectType = objectType;
		label.setVisibility(objectId == null ? GONE : VISIBLE);
	}
}
