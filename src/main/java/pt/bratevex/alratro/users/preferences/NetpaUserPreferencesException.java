package pt.bratevex.alratro.users.preferences;

/**
 * Error reading or writing a user's preferences.
 */
public class NetpaUserPreferencesException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetpaUserPreferencesException(String message) {
		super(message);
	}

	public NetpaUserPreferencesException(Throwable cause) {
		super(cause);
	}
}
