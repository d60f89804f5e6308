package pt.bratevex.alratro.model.rules;

import pt.bratevex.alratro.model.data.alratro.ConfigAlratro;
import pt.bratevex.alratro.model.data.css.ConfigCss;
import pt.bratevex.dif.model.dataset.DataSetException;

/**
 * The configuration rows of the ALRATRO modules.
 */
public class ALRATROConfigs {

	/** The configuration of the applications module (CONFIG_CSS), or null when the table holds none. */
	public static ConfigCss getConfigCSS() throws DataSetException {
		return ConfigCss.getInstance();
	}

	/** The general configuration of ALRATRO (CONFIG_ALRATRO), or null when the table holds none. */
	public static ConfigAlratro getConfigALRATRO() throws DataSetException {
		return ConfigAlratro.getInstance();
	}
}
