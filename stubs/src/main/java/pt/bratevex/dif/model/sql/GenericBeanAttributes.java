/* Stand-in for the DIF framework's SQL data sets (the framework itself is not available). */
package pt.bratevex.dif.model.sql;

import java.util.Map;

import pt.bratevex.dif.model.dataset.ValueConverter;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.utils.common.AttributeDefinition;

/**
 * A bean made of named values only (a row of an SQL data set). Names are matched without case.
 */
public class GenericBeanAttributes extends AbstractBeanAttributes {

	private static final long serialVersionUID = 1L;

	private final transient Map<String, AttributeDefinition> definitions;

	public GenericBeanAttributes() {
		this(null);
	}

	GenericBeanAttributes(Map<String, AttributeDefinition> definitions) {
		this.definitions = definitions;
	}

	@Override
	public Object getAttribute(String attributeName) {
		return getExtraAttributes().get(attributeName);
	}

	@Override
	public void setAttribute(String attributeName, Object attributeValue) {
		getExtraAttributes().put(attributeName, attributeValue);
	}

	/** Stores the text converted to the attribute's defined type (kept as text when the type is not known). */
	@Override
	public void setAttributeFromString(String attributeName, String value) {
		AttributeDefinition definition = definitions == null ? null : definitions.get(attributeName);
		setAttribute(attributeName, definition == null ? value : ValueConverter.convert(value, definition.getType()));
	}

	@Override
	public String toString() {
		return getExtraAttributes().toString();
	}

	/** The names of the values held, in the order they were set. */
	public java.util.List<String> getAttributeNames() {
		return new java.util.ArrayList<String>(getExtraAttributes().keySet());
	}
}
