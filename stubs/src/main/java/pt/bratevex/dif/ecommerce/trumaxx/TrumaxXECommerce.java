/* Stand-in for the DIF framework's TrumaxX payment provider (the framework itself is not available). */
package pt.bratevex.dif.ecommerce.trumaxx;

import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.ecommerce.IECommerce;
import pt.bratevex.dif.model.dataset.DataSetException;

/**
 * Keeps the provider's answers on the payments. No provider is reachable to confirm a payment, so a payment is never
 * made paid: a refused answer makes it failed, any other leaves it waiting. The host binds it for {@link IECommerce}
 * under the id {@value #ID}.
 */
public class TrumaxXECommerce implements IECommerce<TrumaxXPaymentResponse> {

	public static final String ID = "ECOMMERCE_TRUMAXX";

	public void processWebPayment(String businessID, String token, TrumaxXPaymentResponse response) throws DataSetException {
		EcommercePayments payment = EcommercePayments.getDataSetInstance().query().equals("businessId", businessID).singleValue();
		if (payment == null)
			return;
		payment.setSecurityToken(token);
		payment.setReturnCode(response.getReturnCode());
		if (!"00".equals(response.getReturnCode()))
			payment.setStatus(EcommercePayments.STATUS_FAILED);
		EcommercePayments.getDataSetInstance().update(payment);
	}
}
