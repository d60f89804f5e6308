/* Stand-in for the DIF framework's online payments data service (the framework itself is not available). */
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.EcommercePayments;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;

/**
 * The data sets of the online payments.
 */
public interface IECommerceService {

	default HibernateDataSet<EcommercePayments> getEcommercePaymentsDataSet() {
		return ALRATROFactory.dataSet(EcommercePayments.class);
	}
}
