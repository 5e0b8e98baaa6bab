/*
 * Lazily creates one shared instance, and on first use one ICU Transliterator that it reuses for
 * every later name.
 */
package com.ixsatra.sports.widget.sortlist;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Spells names in pinyin, so that a typed filter can match Chinese names.
 */
public class CharacterParser {

	private static CharacterParser instance;
	private Transliterator transliterator;

	/**
	 * Synchronized, so concurrent first calls still end up with one instance.
	 */
	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/**
	 * For example "张三" gives "zhangsan". The system transliterator exists from Android 10 on;
	 * before that the name comes back as it is.
	 */
	public String getSelling(String name) {
		if (Build.VERSION.SDK_INT < 29) {
			return name;
		}
		if (transliterator == null) {
			// Chains Han to Latin, strips accents down to ASCII, then lower-cases.
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
		// Removes the spaces the transliterator puts between syllables.
		return transliterator.transliterate(name).replace(" ", "");
	}
}
