/* Stand-in for the DIF framework's calculated grid fields (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import org.apache.commons.lang.StringUtils;

/**
 * A column with an attribute's value; where it is empty, the value of an alternative attribute, then a default value.
 */
public class NVL extends AbstractCalcField {

	private final String attributeName;

	private final String alternativeAttributeName;

	private final String defaultValue;

	public NVL(String attributeName, String defaultValue) {
		this(attributeName, null, defaultValue);
	}

	public NVL(String attributeName, String alternativeAttributeName, String defaultValue) {
		this.attributeName = attributeName;
		this.alternativeAttributeName = alternativeAttributeName;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getOrderByField() {
		return attributeName;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String value = getAttributeAsString(record, attributeName);
		if (StringUtils.isEmpty(value) && alternativeAttributeName != null)
			value = getAttributeAsString(record, alternativeAttributeName);
		return StringUtils.isEmpty(value) ? defaultValue : value;
	}
}
