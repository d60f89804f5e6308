/* Stand-in for the DIF framework's data set API (the framework itself is not available). */
package pt.bratevex.dif.model.dataset;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes.AbstractRelations;

/**
 * One condition of a query: an attribute path, a comparison and its value(s). Values may be given as text; they are
 * converted to the attribute's type when the query runs. IN and NOT_IN take a collection or a comma separated text.
 */
public class Filter {

	private final String attributeName;

	private final FilterType type;

	private final Object value;

	private final Object value2;

	private final String relationPath;

	public Filter(String attributeName, FilterType type, Object value) {
		this(attributeName, type, value, null);
	}

	public Filter(String attributeName, FilterType type, Object value, Object value2) {
		this(attributeName, type, value, value2, null);
	}

	private Filter(String attributeName, FilterType type, Object value, Object value2, String relationPath) {
		this.relationPath = relationPath;
		this.attributeName = attributeName;
		this.type = type;
		this.value = value;
		this.value2 = value2;
	}

	public Filter(String attributeName, FilterType type) {
		this(attributeName, type, null, null);
	}

	/** A filter given as SQL (type SQL). {alias} stands for the root table's alias. */
	public Filter(FilterType type, String sql) {
		this(null, type, sql, null);
	}

	/** A filter given as SQL where {alias} stands for the table alias of the given relation. */
	public Filter(FilterType type, String sql, AbstractRelations relation) {
		this(null, type, sql, null, relation.path());
	}

	/** The relation whose table {alias} names in an SQL filter; null for the root. */
	public String getRelationPath() {
		return relationPath;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public FilterType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public Object getValue2() {
		return value2;
	}

	@Override
	public String toString() {
		return (attributeName == null ? "" : attributeName + " ") + type + (value == null ? "" : " " + value)
				+ (value2 == null ? "" : " " + value2);
	}
}
