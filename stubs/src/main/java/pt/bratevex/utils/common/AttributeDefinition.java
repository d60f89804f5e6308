/* Stand-in for the maker's common utilities library (attribute definition of a data set column); the library itself is not available. */
package pt.bratevex.utils.common;

/**
 * Name, type and description of one attribute of a data set.
 */
public class AttributeDefinition<T> {

	private final String name;

	private final Class<T> type;

	private String description;

	public AttributeDefinition(String name, Class<T> type) {
		this.name = name;
		this.type = type;
		this.description = name;
	}

	public String getName() {
		return name;
	}

	public Class<T> getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public AttributeDefinition<T> setDescription(String description) {
		this.description = description;
		return this;
	}
}
