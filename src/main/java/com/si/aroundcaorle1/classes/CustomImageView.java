/*
 * An ImageView that carries a category id, name and colour set by whoever fills it, which are read
 * back later through the getters.
 */
package com.si.aroundcaorle1.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image tile that carries the category it opens.
 */
public class CustomImageView extends ImageView {

	/**
	 * Until set, the id is 0 and the name is ""; the colour stays null until setCategoryColor is
	 * called.
	 */
	int categoryId = 0;
	String categoryName = "";
	String categoryColor;

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryColor() {
		return categoryColor;
	}

	public void setCategoryColor(String categoryColor) {
		this.categoryColor = categoryColor;
	}
}
