/* Stand-in for the DIF framework's data set API (the framework itself is not available). */
package pt.bratevex.dif.model.dataset;

/**
 * An SQL condition whose braced names are replaced by the columns of attributes. The array holds pairs: the braced
 * name, then the attribute path it stands for.
 */
public class FilterExtendedSQL extends Filter {

	private final String[] attributePairs;

	public FilterExtendedSQL(String sql, String... attributePairs) {
		super(FilterType.SQL, sql);
		this.attributePairs = attributePairs == null ? new String[0] : attributePairs;
	}

	public String getSQL() {
		return (String) getValue();
	}

	public String[] getAttributePairs() {
		return attributePairs;
	}
}
