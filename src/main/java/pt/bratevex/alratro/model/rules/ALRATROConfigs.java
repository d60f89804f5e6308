package pt.bratevex.alratro.model.rules;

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
}
