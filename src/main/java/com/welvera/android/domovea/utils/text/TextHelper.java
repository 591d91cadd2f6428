package com.welvera.android.domovea.utils.text;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text forms used to compare and search names.
 */
public final class TextHelper {

	/** Combining marks left by the canonical decomposition (accents, cedillas, ...). */
	private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{M}+");

	private TextHelper() {
	}

	/**
	 * The text without accents and in lower case, e.g. "Éclairage Salon" gives
	 * "eclairage salon", so that searches and sorts ignore both. The length of plain texts is
	 * kept. A null text gives null.
	 */
	public static String normalize(String text) {
		if (text == null) {
			return null;
		}
		String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
		return COMBINING_MARKS.matcher(decomposed).replaceAll("").toLowerCase(Locale.ROOT);
	}
}
