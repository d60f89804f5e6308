/* Stand-in for the DIF framework's RGPD (data protection) error (the framework itself is not available). */
package pt.bratevex.dif.rgpd.api.exceptions;

public class RGPDException extends Exception {

	private static final long serialVersionUID = 1L;

	public RGPDException(String message) {
		super(message);
	}
}
