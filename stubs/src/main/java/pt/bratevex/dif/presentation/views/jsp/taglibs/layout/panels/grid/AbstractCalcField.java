/* Stand-in for the DIF framework's calculated grid fields (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A grid column computed from each record. The grid calls prepareData with the records of the page, then getValue
 * for each record; sorting by the column sorts by its order by field (none: the column can't be sorted).
 */
public abstract class AbstractCalcField {

	private boolean showInGrid = true;

	/** The attribute sorting by this column sorts by, or null. */
	public abstract String getOrderByField();

	public abstract String getValue(Object record, String calcFieldID) throws ConfigurationException;

	/** Called with the records of the page before their values are asked. */
	public void prepareData(List<IBeanAttributes> results) throws ConfigurationException {
	}

	/** What the column adds to the page it is drawn in. */
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID)
			throws ConfigurationException {
		return new ArrayList<IDocumentContribution>();
	}

	public boolean isShowInGrid() {
		return showInGrid;
	}

	public void setShowInGrid(boolean showInGrid) {
		this.showInGrid = showInGrid;
	}

	/** The text of an attribute (a dotted path) of a record. */
	protected static String getAttributeAsString(Object record, String attributeName) {
		return AbstractBeanAttributes.asString(AbstractBeanAttributes.readPath(record, attributeName));
	}
}
