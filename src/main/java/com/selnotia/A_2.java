package com.selnotia;

import app.core.LockableGroup;

import java.awt.Font;

/**
 * The fonts of a group, made once for each name, size and style.
 */
public class A_2 {
	/**
	 * Weak keys let a group's cache go once nothing else holds the group.
	 */
	private static final java.util.WeakHashMap<LockableGroup, A_2> caches = new java.util.WeakHashMap<LockableGroup, A_2>();

	private final java.util.HashMap<String, CachedFont> fonts = new java.util.HashMap<String, CachedFont>();

	public static synchronized A_2 I(LockableGroup group) {
		A_2 cache = caches.get(group);
		if (cache == null) {
			caches.put(group, cache = new A_2());
		}
		return cache;
	}

	// size in points
	public synchronized CachedFont getCachedFont(String name, int size, boolean bold, boolean italic) {
		// For example, Serif at 12 points, bold, not italic, gives the key "Serif/12/true/false".
		String key = name + '/' + size + '/' + bold + '/' + italic;
		CachedFont font = fonts.get(key);
		if (font == null) {
			fonts.put(key, font = new CachedFont(new Font(name, (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0), size)));
		}
		return font;
	}

	public static final class CachedFont {
		public final Font I;

		CachedFont(Font font) {
			I = font;
		}
	}
}
