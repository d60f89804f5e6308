/* Stand-in for the DIF framework's data set API (the framework itself is not available). */
package pt.bratevex.dif.model.dataset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.type.Type;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes.AbstractRelations;

/**
 * A query over a data set: filters (AND at the top), joins, fields, sorting. Each data set kind runs it its own way.
 */
public abstract class Query<T> {

	/** An attribute computed by an SQL expression; braced names stand for the attribute paths paired with them. */
	public static class SQLExpressionField {

		private final String name;

		private final String expression;

		private final Type type;

		private final String[] attributePairs;

		SQLExpressionField(String name, String expression, Type type, String[] attributePairs) {
			this.name = name;
			this.expression = expression;
			this.type = type;
			this.attributePairs = attributePairs == null ? new String[0] : attributePairs;
		}

		public String getName() {
			return name;
		}

		public String getExpression() {
			return expression;
		}

		public Type getType() {
			return type;
		}

		public String[] getAttributePairs() {
			return attributePairs;
		}
	}

	protected final FilterSet filters = new FilterSet(ConditionOperator.AND);

	protected final Map<String, JoinType> joins = new LinkedHashMap<String, JoinType>();

	protected final Map<String, JoinType> fields = new LinkedHashMap<String, JoinType>();

	protected final Map<String, SQLExpressionField> sqlFields = new LinkedHashMap<String, SQLExpressionField>();

	protected final List<Sort> sorts = new ArrayList<Sort>();

	protected boolean distinct;

	protected boolean distinctEntities;

	/** The data set this query runs over. */
	public abstract IDataSet<T> getDataSet();

	public abstract List<T> asList() throws DataSetException;

	public abstract long count() throws DataSetException;

	/** The first result, or null when there is none. */
	public T singleValue() throws DataSetException {
		List<T> list = asList();
		return list.isEmpty() ? null : list.get(0);
	}

	public Query<T> addFilter(Filter filter) {
		filters.addFilter(filter);
		return this;
	}

	/** Adds a set of conditions joined by the given operator and returns it, to be filled. */
	public FilterSet filterSet(ConditionOperator operator) {
		FilterSet set = new FilterSet(operator);
		filters.addFilterSet(set);
		return set;
	}

	public Query<T> equals(String attributeName, Object value) {
		return addFilter(new Filter(attributeName, FilterType.EQUALS, value));
	}

	public Query<T> in(String attributeName, Object values) {
		return addFilter(new Filter(attributeName, FilterType.IN, values));
	}

	public Query<T> notIn(String attributeName, Object values) {
		return addFilter(new Filter(attributeName, FilterType.NOT_IN, values));
	}

	public Query<T> isNull(String attributeName) {
		return addFilter(new Filter(attributeName, FilterType.IS_NULL));
	}

	public Query<T> like(String attributeName, Object value) {
		return addFilter(new Filter(attributeName, FilterType.LIKE, value));
	}

	public Query<T> graterOrEqualsThan(String attributeName, Object value) {
		return addFilter(new Filter(attributeName, FilterType.GRATER_OR_EQUALS_THAN, value));
	}

	public Query<T> lesserOrEqualsThan(String attributeName, Object value) {
		return addFilter(new Filter(attributeName, FilterType.LESSER_OR_EQUALS_THAN, value));
	}

	public Query<T> addJoin(String relationPath, JoinType joinType) {
		joins.put(relationPath, joinType);
		return this;
	}

	public Query<T> addJoin(AbstractRelations relation, JoinType joinType) {
		return addJoin(relation.path(), joinType);
	}

	public Query<T> addField(String attributeName) {
		if (!fields.containsKey(attributeName))
			fields.put(attributeName, null);
		return this;
	}

	/** Adds a field; the relations on its path are joined with the given join type. */
	public Query<T> addField(String attributeName, JoinType joinType) {
		fields.put(attributeName, joinType);
		return this;
	}

	public Query<T> addFields(String[] attributeNames) {
		for (String name : attributeNames)
			addField(name);
		return this;
	}

	/** Adds the named attributes of a related entity (or of the id). */
	public Query<T> addFields(AbstractRelations relation, String[] attributeNames) {
		for (String name : attributeNames)
			addField(relation.path().isEmpty() ? name : relation.path() + "." + name);
		return this;
	}

	public Query<T> addSQLExpressionField(String name, String expression, Type type, String[] attributePairs) {
		sqlFields.put(name, new SQLExpressionField(name, expression, type, attributePairs));
		return this;
	}

	/** With fields, the results are the distinct combinations of the fields' values. */
	public Query<T> setDistinct(boolean distinct) {
		this.distinct = distinct;
		return this;
	}

	/** Each entity is returned once even when joins to collections repeat it. */
	public Query<T> setDistinctEntities(boolean distinctEntities) {
		this.distinctEntities = distinctEntities;
		return this;
	}

	public Query<T> sortBy(String attributeName) {
		return sortBy(attributeName, SortMode.ASCENDING);
	}

	public Query<T> sortBy(String attributeName, SortMode mode) {
		return sortBy(new Sort(mode, attributeName));
	}

	public Query<T> sortBy(Sort sort) {
		sorts.add(sort);
		return this;
	}
}
