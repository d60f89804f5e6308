/* Stand-in for the DIF framework's calculated grid fields (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.List;

import pt.bratevex.utils.config.ConfigurationException;

/**
 * A grid column showing the actions (links) of each record, side by side.
 */
public abstract class AbstractActionCalcField extends AbstractCalcField {

	protected abstract List<String> getActions(Object record) throws ConfigurationException;

	/** How many actions a record shows at most: the column is sized for them. */
	public int getTotalVisibleActions(Object record) throws ConfigurationException {
		return getActions(record).size();
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		List<String> actions = getActions(record);
		return actions == null ? "" : String.join(" ", actions);
	}
}
