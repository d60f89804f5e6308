/* Stand-in for the maker's cryptography library error (the library itself is not available). */
package pt.bratevex.utils.crypto.exeption;

public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
