/* Stand-in for the DIF framework's calculated grid fields (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

/**
 * A column with an attribute's value followed by a fixed text (a unit, a currency); empty where the value is.
 */
public class Sufix extends AbstractCalcField {

	private final String attributeName;

	private final String sufix;

	public Sufix(String attributeName, String sufix) {
		this.attributeName = attributeName;
		this.sufix = sufix;
	}

	@Override
	public String getOrderByField() {
		return attributeName;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String value = getAttributeAsString(record, attributeName);
		return value == null ? null : value + sufix;
	}
}
