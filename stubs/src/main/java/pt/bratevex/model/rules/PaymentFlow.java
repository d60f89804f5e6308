/* Stand-in for the maker's payment rules (the library itself is not available). */
package pt.bratevex.model.rules;

import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.model.dataset.DataSetException;

/**
 * The steps of an online payment.
 */
public class PaymentFlow {

	private static final PaymentFlow INSTANCE = new PaymentFlow();

	public static PaymentFlow getInstance() {
		return INSTANCE;
	}

	/** Keeps the security token the provider gave the payment; false when there is no such payment. */
	public boolean updateSecurityToken(String businessID, String token) throws DataSetException {
		EcommercePayments payment = EcommercePayments.getDataSetInstance().query().equals("businessId", businessID).singleValue();
		if (payment == null)
			return false;
		payment.setSecurityToken(token);
		EcommercePayments.getDataSetInstance().update(payment);
		return true;
	}
}
