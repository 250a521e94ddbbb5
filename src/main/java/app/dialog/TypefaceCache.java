/*
 * Process-wide cache of asset typefaces keyed by asset name: the first request loads one with
 * Typeface.createFromAsset, and later requests return that same object.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public final class TypefaceCache {
	/**
	 * The holder class creates the single instance on first access.
	 */
	public static class InstanceHolder {
		public static final TypefaceCache INSTANCE = new TypefaceCache();
	}

	public final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();
	
	private TypefaceCache() {}
	
	public Typeface getTypeface(Context context, String assetName) {
		if (cache.containsKey(assetName)) {
			return cache.get(assetName);
		}
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetName);
		cache.put(assetName, typeface);
		return typeface;
	}
}
