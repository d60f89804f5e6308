package pt.bratevex.alratro.model.rules.alratro.config;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;

/**
 * Configuration of the ALRATRO common to its applications: the names of the user attributes that
 * link an account to the ALRATRO data (school year and candidate code of a candidate, and the
 * individual).
 */
@ConfigID("ALRATRO")
public class ALRATROConfigurations {

	private static ALRATROConfigurations configuration = null;

	private String keyAnoLectivo;
	private String keyCandidato;
	private String keyIndividuo;

	@ConfigIgnore
	public static ALRATROConfigurations getInstance() throws ConfigurationException {
		if (configuration == null) {
			configuration = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(ALRATROConfigurations.class);
		}
		return configuration;
	}

	@ConfigDefault("cd_lectivo")
	public String getKeyAnoLectivo() {
		return keyAnoLectivo;
	}

	public void setKeyAnoLectivo(String keyAnoLectivo) {
		this.keyAnoLectivo = keyAnoLectivo;
	}

	@ConfigDefault("cd_candidato")
	public String getKeyCandidato() {
		return keyCandidato;
	}

	public void setKeyCandidato(String keyCandidato) {
		this.keyCandidato = keyCandidato;
	}

	@ConfigDefault("id_individuo")
	public String getKeyIndividuo() {
		return keyIndividuo;
	}

	public void setKeyIndividuo(String keyIndividuo) {
		this.keyIndividuo = keyIndividuo;
	}
}
