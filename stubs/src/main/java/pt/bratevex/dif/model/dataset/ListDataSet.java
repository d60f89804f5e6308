/* Stand-in for the DIF framework's data set API (the framework itself is not available). */
package pt.bratevex.dif.model.dataset;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.utils.common.AttributeDefinition;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;

/**
 * A data set over a list of beans held in memory. Queries filter and sort the list; SQL filters are not possible here.
 */
public class ListDataSet<T> implements IDataSet<T> {

	private final Class<T> beanClass;

	private final String idAttribute;

	private final List<T> beans;

	private final CaseInsensitiveHashMap<AttributeDefinition> attributesDefinition;

	public ListDataSet(Class<T> beanClass, String idAttribute, List<T> beans) {
		this(beanClass, idAttribute, beans, new CaseInsensitiveHashMap<AttributeDefinition>());
	}

	public ListDataSet(Class<T> beanClass, String idAttribute, List<T> beans,
			CaseInsensitiveHashMap<AttributeDefinition> attributesDefinition) {
		this.beanClass = beanClass;
		this.idAttribute = idAttribute;
		this.beans = beans == null ? new ArrayList<T>() : new ArrayList<T>(beans);
		this.attributesDefinition = attributesDefinition;
	}

	public Class<T> getBeanClass() {
		return beanClass;
	}

	public String getIdAttribute() {
		return idAttribute;
	}

	public CaseInsensitiveHashMap<AttributeDefinition> getAttributesDefinition() {
		return attributesDefinition;
	}

	@Override
	public Query<T> query() {
		return new ListQuery();
	}

	@Override
	public T get(Object id) {
		String key = AbstractBeanAttributes.asString(id);
		for (T bean : beans)
			if (Objects.equals(key, AbstractBeanAttributes.asString(AbstractBeanAttributes.readPath(bean, idAttribute))))
				return bean;
		return null;
	}

	@Override
	public T insert(T bean) {
		beans.add(bean);
		return bean;
	}

	@Override
	public T update(T bean) {
		T old = get(AbstractBeanAttributes.readPath(bean, idAttribute));
		if (old != null && old != bean)
			beans.set(beans.indexOf(old), bean);
		else if (old == null)
			beans.add(bean);
		return bean;
	}

	/** How many beans the list holds. */
	public long size() {
		return beans.size();
	}

	@Override
	public void delete(T bean) {
		T old = get(AbstractBeanAttributes.readPath(bean, idAttribute));
		if (old != null)
			beans.remove(old);
	}

	/** Orders values as Oracle does by default: nulls after every value. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	static int compareValues(Object a, Object b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : 1) : -1;
		Object other = ValueConverter.convert(b, a.getClass());
		if (a instanceof Comparable)
			return ((Comparable) a).compareTo(other);
		return a.toString().compareTo(other.toString());
	}

	static boolean matches(Object bean, Object member) throws DataSetException {
		if (member instanceof FilterSet) {
			FilterSet set = (FilterSet) member;
			boolean or = set.getOperator() == ConditionOperator.OR;
			if (set.getMembers().isEmpty())
				return true;
			for (Object m : set.getMembers())
				if (matches(bean, m) == or)
					return or;
			return !or;
		}
		Filter filter = (Filter) member;
		if (filter.getType() == FilterType.SQL)
			throw new DataSetException("SQL filters cannot run over a list: " + filter);
		Object value = AbstractBeanAttributes.readPath(bean, filter.getAttributeName());
		switch (filter.getType()) {
			case IS_NULL:
				return value == null;
			case IS_NOT_NULL:
				return value != null;
			case IN:
			case NOT_IN:
				boolean found = false;
				for (Object v : ValueConverter.toList(filter.getValue()))
					found |= value != null && compareValues(value, v) == 0;
				return found == (filter.getType() == FilterType.IN);
			case LIKE:
				if (value == null || filter.getValue() == null)
					return false;
				String pattern = filter.getValue().toString();
				if (!pattern.contains("%") && !pattern.contains("_"))
					pattern = "%" + pattern + "%";
				String regex = ("\\Q" + pattern + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
				return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
						.matcher(AbstractBeanAttributes.asString(value)).matches();
			default:
				break;
		}
		if (value == null || filter.getValue() == null)
			return filter.getType() == FilterType.NOT_EQUALS && value != filter.getValue();
		int c = compareValues(value, filter.getValue());
		switch (filter.getType()) {
			case EQUALS:
				return c == 0;
			case NOT_EQUALS:
				return c != 0;
			case GRATER_THAN:
				return c > 0;
			case GRATER_OR_EQUALS_THAN:
				return c >= 0;
			case LESSER_THAN:
				return c < 0;
			case LESSER_OR_EQUALS_THAN:
				return c <= 0;
			case BETWEEN:
				return c >= 0 && filter.getValue2() != null && compareValues(value, filter.getValue2()) <= 0;
			default:
				throw new DataSetException("Unknown filter " + filter);
		}
	}

	private class ListQuery extends Query<T> {

		@Override
		public ListDataSet<T> getDataSet() {
			return ListDataSet.this;
		}

		@Override
		public List<T> asList() throws DataSetException {
			List<T> result = new ArrayList<T>();
			for (T bean : beans)
				if (matches(bean, filters))
					result.add(bean);
			Comparator<T> order = null;
			for (Sort sort : sorts) {
				final Sort s = sort;
				Comparator<T> next = (a, b) -> {
					Object va = AbstractBeanAttributes.readPath(a, s.getAttributeName());
					Object vb = AbstractBeanAttributes.readPath(b, s.getAttributeName());
					if (s.getNullsPosition() != null && (va == null) != (vb == null))
						return (va == null) == (s.getNullsPosition() == SortNullsPosition.FIRST) ? -1 : 1;
					int c = compareValues(va, vb);
					return s.getMode() == SortMode.DESCENDING ? -c : c;
				};
				order = order == null ? next : order.thenComparing(next);
			}
			if (order != null)
				result.sort(order);
			return result;
		}

		@Override
		public long count() throws DataSetException {
			return asList().size();
		}
	}
}
