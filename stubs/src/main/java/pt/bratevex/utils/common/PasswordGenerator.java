/* Stand-in for the maker's common utility library password generator (the library itself is not available). */
package pt.bratevex.utils.common;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Random passwords for new users.
 */
public class PasswordGenerator {

	private static final String UPPER = "ABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final String LOWER = "abcdefghijkmnopqrstuvwxyz";
	private static final String DIGITS = "23456789";
	private static final String SYMBOLS = "!#$%&*+-=?@_";
	private static final int DEFAULT_LENGTH = 8;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Eight characters with at least one upper case letter, one lower case letter and one digit. */
	public static String getPassword() {
		String password;
		do {
			password = randomText(UPPER + LOWER + DIGITS, DEFAULT_LENGTH);
		} while (!password.matches(".*[A-Z].*") || !password.matches(".*[a-z].*") || !password.matches(".*[0-9].*"));
		return password;
	}

	/**
	 * A password that matches the regular expression and holds no run of the given number of consecutive characters
	 * of the username (case ignored). Gives up after the given number of tries.
	 */
	public static String getPassword(String pattern, String username, Integer minimalConsecutiveCharsFromUsername,
			Integer maxTries) {
		Pattern regex = Pattern.compile(pattern);
		int tries = maxTries == null || maxTries < 1 ? 1 : maxTries;
		for (int i = 0; i < tries; i++) {
			String password = randomText(UPPER + LOWER + DIGITS + SYMBOLS, DEFAULT_LENGTH + RANDOM.nextInt(9));
			if (regex.matcher(password).matches() && !sharesRunWith(password, username, minimalConsecutiveCharsFromUsername))
				return password;
		}
		throw new IllegalStateException("No password matching " + pattern + " found in " + tries + " tries");
	}

	private static String randomText(String characters, int length) {
		StringBuilder result = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			result.append(characters.charAt(RANDOM.nextInt(characters.length())));
		return result.toString();
	}

	private static boolean sharesRunWith(String password, String username, Integer runLength) {
		if (username == null || runLength == null || runLength < 1)
			return false;
		String lowerPassword = password.toLowerCase(Locale.ROOT);
		String lowerUsername = username.toLowerCase(Locale.ROOT);
		for (int i = 0; i + runLength <= lowerUsername.length(); i++)
			if (lowerPassword.contains(lowerUsername.substring(i, i + runLength)))
				return true;
		return false;
	}
}
