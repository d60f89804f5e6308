/*
 * Checked exception for a disallowed access to an application. Its constructors pass a message, a
 * cause or both to Exception, and InappropriateAccessHandler is registered to handle it.
 */
package pt.bratevex.alratro.entities.css.candidatura.error;

public class CSSInappropriateAccessException extends Exception {

	private static final long	serialVersionUID	= 7195935557088815538L;

	public CSSInappropriateAccessException(String message) {
		super(message);
	}
	
	public CSSInappropriateAccessException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public CSSInappropriateAccessException(Throwable cause) {
		super(cause);
	}
}
