/*
 * Loads color state lists and drawables with a fallback for older platform levels. On API 23 and
 * above getColorStateList asks the framework directly. Below that it checks a per-context cache,
 * then inflates the resource's XML against the context's theme and caches the result, falling back
 * to ContextCompat when inflation gives nothing. A cache entry is dropped once the configuration
 * differs from the one it was made under.
 */
package resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

public abstract class CompatResources {

	/**
	 * One TypedValue per thread, reused by isColorInt, so lookups allocate nothing after the first
	 * and no two threads share an instance.
	 */
	private static final ThreadLocal typedValueHolder;
	/**
	 * Maps each Context to a SparseArray of entries keyed by resource id; weak keys let a
	 * context's entries go once that Context is unreachable elsewhere.
	 */
	private static final WeakHashMap colorStateListCache = new WeakHashMap(0);
	/**
	 * Guards every read and write of the cache, since neither WeakHashMap nor SparseArray is
	 * synchronized.
	 */
	private static final Object cacheLock = new Object();

	static {
		typedValueHolder = new ThreadLocal();
	}

	private static void addToCache(Context context,
		int resId,
		ColorStateList colorStateList) {
		WeakHashMap weakHashMap = colorStateListCache;
		synchronized(cacheLock) {
			SparseArray sparseArray;
			sparseArray = (SparseArray) weakHashMap.get(context);
			if(sparseArray == null) {
				sparseArray = new SparseArray();
				weakHashMap.put(context, sparseArray);
			}
			// The configuration is stored now so getFromCache can later detect a change such as
			// rotation or a new locale.
			sparseArray.append(resId,
				new ColorStateListCacheEntry(colorStateList, context.getResources().getConfiguration()));
		}
		return;
	}

	private static ColorStateList getFromCache(Context context, int resId) {
		WeakHashMap weakHashMap = colorStateListCache;
		synchronized(cacheLock) {
			SparseArray sparseArray = (SparseArray) weakHashMap.get(context);
			if(sparseArray != null && sparseArray.size() > 0) {
				ColorStateListCacheEntry colorStateListCacheEntry
					= (ColorStateListCacheEntry) sparseArray.get(resId);
				if(colorStateListCacheEntry != null) {
					// A stale entry is removed, so the caller inflates again under the current
					// configuration and caches the fresh result.
					if(colorStateListCacheEntry.configuration.equals(context.getResources()
						.getConfiguration())) {
						return colorStateListCacheEntry.colorStateList;
					}
					sparseArray.remove(resId);
				}
			}
		}
		return null;
	}

	public static ColorStateList getColorStateList(Context context, int resId) {
		if(Build.VERSION.SDK_INT >= 23) {
			return context.getColorStateList(resId);
		}
		ColorStateList colorStateList;
		colorStateList = getFromCache(context, resId);
		if(colorStateList != null) {
			return colorStateList;
		}
		colorStateList = inflateColorStateList(context, resId);
		if(colorStateList != null) {
			addToCache(context, resId, colorStateList);
			return colorStateList;
		} else {
			// Reached for color ints and failed inflations, which inflateColorStateList reports as
			// null; these results are not cached.
			return ContextCompat.getColorStateList(context, resId);
		}
	}

	public static Drawable getDrawable(Context context, int resId) {
		return ResourceManagerInternal.get().getDrawable(context, resId);
	}

	private static TypedValue getTypedValue() {
		ThreadLocal threadLocal = typedValueHolder;
		TypedValue typedValue = (TypedValue) threadLocal.get();
		if(typedValue == null) {
			typedValue = new TypedValue();
			threadLocal.set(typedValue);
		}
		return typedValue;
	}

	private static ColorStateList inflateColorStateList(Context context,
		int resId) {
		// A resource that resolves to a plain color has no XML to parse, so null sends it to the
		// caller's fallback.
		if(isColorInt(context, resId)) {
			return null;
		}
		Resources resources = context.getResources();
		XmlResourceParser xmlResourceParser = resources.getXml(resId);
		try {
			ColorStateList colorStateList = ColorStateListInflaterCompat.createFromXml(resources,
				xmlResourceParser,
				context.getTheme());
			return colorStateList;
		} catch(Exception exception) {
			Log.e("AppCompatResources",
				"Failed to inflate ColorStateList, leaving it to the framework",
				exception);
			return null;
		} finally {
			xmlResourceParser.close();
		}
	}

	private static boolean isColorInt(Context context, int resId) {
		Resources resources = context.getResources();
		TypedValue typedValue = getTypedValue();
		// Resolving references (true) means a resource aliasing a color is judged by its final
		// type.
		resources.getValue(resId, typedValue, true);
		int type = typedValue.type;
		// TypedValue.TYPE_FIRST_COLOR_INT .. TypedValue.TYPE_LAST_COLOR_INT
		return type >= 28 && type <= 31;
	}

	private static class ColorStateListCacheEntry {
		final ColorStateList colorStateList;
		final Configuration configuration;

		ColorStateListCacheEntry(ColorStateList colorStateList,
			Configuration configuration) {
			this.colorStateList = colorStateList;
			this.configuration = configuration;
		}
	}
}
