/* Stand-in for the DIF framework's TrumaxX payment provider settings (the framework itself is not available). */
package pt.bratevex.dif.ecommerce.trumaxx;

import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;

/**
 * The settings of the TrumaxX payment provider, read through the configurations.
 */
@ConfigID("TrumaxX")
public class TrumaxXConfigurations {

	private String paymentUrl;

	/** The provider's page the buyer is sent to, to pay (none: online payment is not configured). */
	@ConfigDefault("")
	public String getPaymentUrl() {
		return paymentUrl;
	}

	public void setPaymentUrl(String paymentUrl) {
		this.paymentUrl = paymentUrl;
	}
}
