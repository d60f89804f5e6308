/* Stand-in for the DIF framework's registration configuration bean (the framework itself is not available). */
package pt.bratevex.dif.utils;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;

@ConfigID("Registration")
public class RegistrationConfiguration {

	private static RegistrationConfiguration instance;
	private String defaultProfileID;
	private String disclaimer;

	@ConfigIgnore
	public static RegistrationConfiguration getInstance() throws ConfigurationException {
		if (instance == null)
			instance = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(RegistrationConfiguration.class);
		return instance;
	}

	public String getDefaultProfileID() { return defaultProfileID; }
	public void setDefaultProfileID(String defaultProfileID) { this.defaultProfileID = defaultProfileID; }
	public String getDisclaimer() { return disclaimer; }
	public void setDisclaimer(String disclaimer) { this.disclaimer = disclaimer; }
}
