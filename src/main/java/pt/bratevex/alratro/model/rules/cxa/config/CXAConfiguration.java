/*
 * Reads the settings of the current accounts module through the configuration registry and keeps
 * them in one static object after the first successful read, so every caller sees the same
 * instance; its single setting says whether debts may be paid online.
 */
package pt.bratevex.alratro.model.rules.cxa.config;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

/**
 * Settings of the current accounts (CXA) module.
 */
@ConfigID("CXA")
@ConfigSectionID("Config/General")
@ConfigVirtualPathForNode("ALRATRO/CXA")
public class CXAConfiguration {

	private static CXAConfiguration configuration = null;

	private Boolean pagamentosOnlineAtivo;

	@ConfigIgnore
	public static CXAConfiguration getInstance() throws ConfigurationException {
		// A read that throws leaves the field null, so the next call tries again.
		if (configuration == null)
			configuration = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(CXAConfiguration.class);
		return configuration;
	}

	/** The debts may be paid online. */
	@ConfigDefault("false")
	public Boolean getPagamentosOnlineAtivo() {
		return pagamentosOnlineAtivo;
	}

	public void setPagamentosOnlineAtivo(Boolean pagamentosOnlineAtivo) {
		this.pagamentosOnlineAtivo = pagamentosOnlineAtivo;
	}
}
