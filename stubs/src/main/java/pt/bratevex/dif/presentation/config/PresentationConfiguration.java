/* Stand-in for the DIF framework's presentation configuration bean (the framework itself is not available). */
package pt.bratevex.dif.presentation.config;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;

@ConfigID("Presentation")
public class PresentationConfiguration {

	private static PresentationConfiguration instance;
	private String theme;
	private String siteKeywords;
	private Boolean responsiveUI;

	@ConfigIgnore
	public static PresentationConfiguration getInstance() throws ConfigurationException {
		if (instance == null)
			instance = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(PresentationConfiguration.class);
		return instance;
	}

	public String getTheme() { return theme; }
	public void setTheme(String theme) { this.theme = theme; }
	public String getSiteKeywords() { return siteKeywords; }
	public void setSiteKeywords(String siteKeywords) { this.siteKeywords = siteKeywords; }
	public Boolean getResponsiveUI() { return responsiveUI; }
	public void setResponsiveUI(Boolean responsiveUI) { this.responsiveUI = responsiveUI; }
}
