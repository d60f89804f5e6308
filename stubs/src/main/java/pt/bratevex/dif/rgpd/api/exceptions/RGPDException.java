/* Stand-in for the DIF framework's data protection (RGPD) error (the framework itself is not available). */
package pt.bratevex.dif.rgpd.api.exceptions;

public class RGPDException extends Exception {

	private static final long serialVersionUID = 1L;

	public RGPDException(String message, Throwable cause) {
		super(message, cause);
	}
}
