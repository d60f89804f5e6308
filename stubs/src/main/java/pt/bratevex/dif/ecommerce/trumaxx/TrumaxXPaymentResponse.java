/* Stand-in for the DIF framework's TrumaxX payment answer (the framework itself is not available). */
package pt.bratevex.dif.ecommerce.trumaxx;

/**
 * The TrumaxX provider's answer about a payment: its token and return code ("00" accepted).
 */
public class TrumaxXPaymentResponse {

	private String token;
	private String returnCode;

	public String getToken() { return token; }
	public void setToken(String token) { this.token = token; }
	public String getReturnCode() { return returnCode; }
	public void setReturnCode(String returnCode) { this.returnCode = returnCode; }
}
