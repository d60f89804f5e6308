/* Stand-in for the maker's common utility library string helpers (the library itself is not available). */
package pt.bratevex.utils.common;

import java.text.Normalizer;

import org.apache.commons.lang.WordUtils;

/**
 * Null-safe string helpers. The plain ones hand over to commons-lang.
 */
public class StringUtils {

	/** The value as a string, or the default (as a string) when the value is null. */
	public static String nvl(Object value, Object defaultValue) {
		if (value != null)
			return value.toString();
		return defaultValue == null ? null : defaultValue.toString();
	}

	public static String toStringOrNull(Object value) {
		return value == null ? null : value.toString();
	}

	public static boolean isEmpty(String value) {
		return org.apache.commons.lang.StringUtils.isEmpty(value);
	}

	public static boolean isNotEmpty(String value) {
		return org.apache.commons.lang.StringUtils.isNotEmpty(value);
	}

	public static boolean isBlank(String value) {
		return org.apache.commons.lang.StringUtils.isBlank(value);
	}

	public static boolean isNotBlank(String value) {
		return org.apache.commons.lang.StringUtils.isNotBlank(value);
	}

	public static boolean isNumeric(String value) {
		return org.apache.commons.lang.StringUtils.isNumeric(value);
	}

	public static boolean equals(String a, String b) {
		return org.apache.commons.lang.StringUtils.equals(a, b);
	}

	public static boolean contains(String value, String search) {
		return org.apache.commons.lang.StringUtils.contains(value, search);
	}

	public static String left(String value, int length) {
		return org.apache.commons.lang.StringUtils.left(value, length);
	}

	public static String substring(String value, int start) {
		return org.apache.commons.lang.StringUtils.substring(value, start);
	}

	public static String substring(String value, int start, int end) {
		return org.apache.commons.lang.StringUtils.substring(value, start, end);
	}

	public static String substringAfterLast(String value, String separator) {
		return org.apache.commons.lang.StringUtils.substringAfterLast(value, separator);
	}

	public static String replace(String value, String search, String replacement) {
		return org.apache.commons.lang.StringUtils.replace(value, search, replacement);
	}

	/** Pads the value on the left with the fill text up to the given length. */
	public static String fillStringLeft(String value, int length, String fill) {
		return org.apache.commons.lang.StringUtils.leftPad(value, length, fill);
	}

	/** First character upper case, the rest untouched. */
	public static String capitalize(String value) {
		return org.apache.commons.lang.StringUtils.capitalize(value);
	}

	public static String toUpperFirstChar(String value) {
		return org.apache.commons.lang.StringUtils.capitalize(value);
	}

	public static String toLowerFirstChar(String value) {
		return org.apache.commons.lang.StringUtils.uncapitalize(value);
	}

	/** Every word starts with an upper case character; the rest is untouched. */
	public static String capitaliseAllWords(String value) {
		return WordUtils.capitalize(value);
	}

	/** Every word starts with an upper case character and goes on in lower case ("JOÃO SILVA" gives "João Silva"). */
	public static String toCamelCase(String value) {
		return WordUtils.capitalizeFully(value);
	}

	/** The text without diacritical marks ("João" gives "Joao"). */
	public static String removeAccents(String value) {
		if (value == null)
			return null;
		return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}
}
