/* Stand-in for the ALRATRO database's PL/SQL package STRINGS (the database server is not available). */
package pt.bratevex.model.database;

/**
 * Text functions.
 */
public final class Strings {

	private Strings() {}

	/** The first character of the text (null for null or empty text). */
	public static String first(String value) {
		return value == null || value.isEmpty() ? null : value.substring(0, 1);
	}
}
