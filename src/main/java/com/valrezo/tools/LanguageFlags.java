/*
 * Sets two public static flags once, at class load, telling whether the default locale's language
 * is Japanese or English.
 */
package com.valrezo.tools;

import java.util.Locale;

public class LanguageFlags {

	public static boolean japanese = false;
	public static boolean english = false;

	static {
		Locale current = Locale.getDefault();
		String langId = current.getLanguage();
		japanese = langId.equals(Locale.JAPANESE.getLanguage());
		english = langId.equals(Locale.ENGLISH.getLanguage());
	}

}
