/*
 * Holds the switch for whether requests for documents are taken. The configuration is read through
 * the IConfigurations implementation that the IoC registry supplies, from the ALRATRO/Documentos
 * node, and is kept in a static field, so every caller shares one instance.
 */
package pt.bratevex.alratro.model.rules.documentos.config;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

/**
 * Settings of the requests for documents (requerimentos).
 */
@ConfigID("Documentos")
@ConfigSectionID("Config/General")
@ConfigVirtualPathForNode("ALRATRO/Documentos")
public class DocumentosConfiguration {

	/**
	 * The shared instance; null until getInstance stores the first one that readConfiguration
	 * returns.
	 */
	private static DocumentosConfiguration configuration = null;

	private Boolean requerimentosActivos;

	@ConfigIgnore
	public static DocumentosConfiguration getInstance() throws ConfigurationException {
		// The configuration is read only while nothing is stored, so later calls get the same
		// object, and a change made through its setter is seen by every later caller.
		if (configuration == null)
			configuration = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(DocumentosConfiguration.class);
		return configuration;
	}

	/** Requests for documents are taken. */
	@ConfigDefault("false")
	public Boolean getRequerimentosActivos() {
		return requerimentosActivos;
	}

	public void setRequerimentosActivos(Boolean requerimentosActivos) {
		this.requerimentosActivos = requerimentosActivos;
	}
}
