/* Stand-in for the DIF framework's calculated grid fields (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A column translating an attribute's value through a list of value/text pairs, as the SQL DECODE does: given as a
 * map, or as text "value1,text1,value2,text2[,default]". A value with no pair shows the default, or nothing.
 */
public class Decode extends AbstractCalcField {

	private final String attributeName;

	private final Map<String, String> decodes = new LinkedHashMap<String, String>();

	private String defaultValue;

	public Decode(String attributeName, Map<String, String> decodes) {
		this.attributeName = attributeName;
		this.decodes.putAll(decodes);
	}

	public Decode(String attributeName, String decodes) {
		this.attributeName = attributeName;
		String[] parts = decodes.split(",", -1);
		for (int i = 0; i + 1 < parts.length; i += 2)
			this.decodes.put(parts[i], parts[i + 1]);
		if (parts.length % 2 == 1)
			defaultValue = parts[parts.length - 1];
	}

	@Override
	public String getOrderByField() {
		return attributeName;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String value = getAttributeAsString(record, attributeName);
		return decodes.containsKey(value) ? decodes.get(value) : defaultValue;
	}
}
