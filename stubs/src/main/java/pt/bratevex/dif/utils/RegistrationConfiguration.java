/* Stand-in for the DIF framework's registration configuration bean (the framework itself is not available). */
package pt.bratevex.dif.utils;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;

@ConfigID("Registration")
public class RegistrationConfiguration {

	private static RegistrationConfiguration instance;
	private String defaultProfileID;
	private String disclaimer;
	private String passwordPattern;
	private Integer minimalNumberConsecutiveCharatersFromUsername;
	private Integer maxNumberOfTriesPassGen;
	private Boolean hasCaptchaValidation;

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

	/** The regular expression generated passwords must match; empty for the generator's own rule. */
	@ConfigDefault("")
	public String getPasswordPattern() { return passwordPattern; }
	public void setPasswordPattern(String passwordPattern) { this.passwordPattern = passwordPattern; }

	/** How many consecutive characters of the username a generated password may not contain. */
	@ConfigDefault("3")
	public Integer getMinimalNumberConsecutiveCharatersFromUsername() { return minimalNumberConsecutiveCharatersFromUsername; }
	public void setMinimalNumberConsecutiveCharatersFromUsername(Integer value) { this.minimalNumberConsecutiveCharatersFromUsername = value; }

	/** How many passwords the generator tries before it gives up. */
	@ConfigDefault("100")
	public Integer getMaxNumberOfTriesPassGen() { return maxNumberOfTriesPassGen; }
	public void setMaxNumberOfTriesPassGen(Integer maxNumberOfTriesPassGen) { this.maxNumberOfTriesPassGen = maxNumberOfTriesPassGen; }

	@ConfigDefault("false")
	public Boolean isHasCaptchaValidation() { return hasCaptchaValidation; }
	public void setHasCaptchaValidation(Boolean hasCaptchaValidation) { this.hasCaptchaValidation = hasCaptchaValidation; }
}
