/* Stand-in for the DIF framework's data set API (the framework itself is not available). */
package pt.bratevex.dif.model.dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Conditions joined by one operator (AND or OR). Members are filters and nested filter sets.
 */
public class FilterSet {

	private final ConditionOperator operator;

	private final List<Object> members = new ArrayList<Object>();

	public FilterSet(ConditionOperator operator) {
		this.operator = operator;
	}

	public ConditionOperator getOperator() {
		return operator;
	}

	/** Filters and nested filter sets, in the order added. */
	public List<Object> getMembers() {
		return Collections.unmodifiableList(members);
	}

	public FilterSet addFilter(Filter filter) {
		members.add(filter);
		return this;
	}

	public FilterSet addFilterSet(FilterSet filterSet) {
		members.add(filterSet);
		return this;
	}

	public FilterSet equals(String attributeName, Object value) {
		return addFilter(new Filter(attributeName, FilterType.EQUALS, value));
	}

	public FilterSet in(String attributeName, Object values) {
		return addFilter(new Filter(attributeName, FilterType.IN, values));
	}

	public FilterSet isNull(String attributeName) {
		return addFilter(new Filter(attributeName, FilterType.IS_NULL));
	}

	public FilterSet graterOrEqualsThan(String attributeName, Object value) {
		return addFilter(new Filter(attributeName, FilterType.GRATER_OR_EQUALS_THAN, value));
	}
}
