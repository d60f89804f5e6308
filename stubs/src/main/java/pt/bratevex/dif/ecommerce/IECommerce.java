/* Stand-in for the DIF framework's online payment provider contract (the framework itself is not available). */
package pt.bratevex.dif.ecommerce;

import pt.bratevex.dif.model.dataset.DataSetException;

/**
 * A payment provider: takes the provider's answer about a payment (by business id) sent back to the web page.
 */
public interface IECommerce<R> {

	void processWebPayment(String businessID, String token, R response) throws DataSetException;
}
