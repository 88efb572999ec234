/*
 * Swaps a static Typeface constant through reflection, so every later read of that constant gets
 * the asset font.
 */
package com.si.aroundcaorle1.classes;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class FontsOverride {

	/**
	 * Replaces the static Typeface field named staticTypefaceFieldName (e.g. MONOSPACE) with the
	 * font asset fontAssetName.
	 */
	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
		// Loaded outside the try, so a failure to load the asset is neither caught nor logged
		// here.
		Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
		try {
			Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			// set(null, ...) works because the field is static; setAccessible lifts the access
			// checks.
			staticField.setAccessible(true);
			staticField.set(null, regular);
		} catch (Exception e) {
			Log.e("FontsOverride", "Could not set " + staticTypefaceFieldName, e);
		}
	}
}
