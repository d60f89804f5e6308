/* Stand-in for the DIF framework's calculated grid fields (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * A column joining the values of several attributes (named in a comma separated list) with a separator; empty values
 * are left out.
 */
public class ConcatenateFields extends AbstractCalcField {

	private final String[] attributeNames;

	private final String separator;

	public ConcatenateFields(String attributeNames, String separator) {
		this.attributeNames = attributeNames.split(",");
		this.separator = separator;
	}

	@Override
	public String getOrderByField() {
		return attributeNames[0].trim();
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		List<String> values = new ArrayList<String>();
		for (String name : attributeNames) {
			String value = getAttributeAsString(record, name.trim());
			if (value != null && !value.isEmpty())
				values.add(value);
		}
		return String.join(separator, values);
	}
}
