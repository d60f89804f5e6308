/* Stand-in for the DIF framework's online payments configuration (the framework itself is not available). */
package pt.bratevex.dif.ecommerce;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;

/**
 * The general settings of the online payments.
 */
@ConfigID("ECommerce")
public class ECommerceGeneralConfigurations {

	@ConfigIgnore
	public static ECommerceGeneralConfigurations getInstance() throws ConfigurationException {
		return DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(ECommerceGeneralConfigurations.class);
	}
}
