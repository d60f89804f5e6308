/* Stand-in for the DIF framework's Hibernate data sets (the framework itself is not available). */
package pt.bratevex.dif.model.hibernate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.HibernateException;
import org.hibernate.NullPrecedence;
import org.hibernate.Session;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleProjection;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.engine.spi.TypedValue;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.AssociationType;
import org.hibernate.type.ComponentType;
import org.hibernate.type.EntityType;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterExtendedSQL;
import pt.bratevex.dif.model.dataset.FilterSet;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.dataset.SortNullsPosition;
import pt.bratevex.dif.model.dataset.ValueConverter;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.utils.common.IBeanAttributes;

/**
 * Runs a query as a Hibernate Criteria over the entity. Attribute paths walk the mapping: every relation on a path is
 * joined under its own alias (explicit joins with their type, the others as left outer joins), component paths (ids)
 * stay as they are. Filter values are converted to the mapped type of their attribute; a composite id may be given as
 * the id object or as its text (values in the order of the id's property names, joined by ':').
 */
class HibernateQuery<T> extends Query<T> {

	private final HibernateDataSet<T> dataSet;

	private Criteria criteria;

	private Map<String, String> aliases;

	private Map<String, Object[]> joinsToCreate;

	private boolean collectionJoined;

	HibernateQuery(HibernateDataSet<T> dataSet) {
		this.dataSet = dataSet;
	}

	@Override
	public HibernateDataSet<T> getDataSet() {
		return dataSet;
	}

	static EntityPersister persister(Session session, String entityName) {
		return ((SessionFactoryImplementor) session.getSessionFactory()).getMetamodel().entityPersister(entityName);
	}

	/** The values of a composite id, in the component's property order, from the id object or from its text. */
	static Object[] componentValues(ComponentType component, Object value) {
		if (component.getReturnedClass().isInstance(value))
			return component.getPropertyValues(value, EntityMode.POJO);
		String[] names = component.getPropertyNames();
		Type[] types = component.getSubtypes();
		Object[] result = new Object[names.length];
		if (value instanceof IBeanAttributes || !(value instanceof String)) {
			for (int i = 0; i < names.length; i++)
				result[i] = ValueConverter.convert(AbstractBeanAttributes.readPath(value, names[i]), types[i].getReturnedClass());
			return result;
		}
		String[] sorted = names.clone();
		Arrays.sort(sorted);
		String[] parts = ((String) value).split(":", -1);
		if (parts.length != names.length)
			throw new IllegalArgumentException("Bad composite value " + value + " for " + Arrays.toString(sorted));
		for (int i = 0; i < names.length; i++)
			result[i] = ValueConverter.convert(parts[Arrays.asList(sorted).indexOf(names[i])], types[i].getReturnedClass());
		return result;
	}

	private static org.hibernate.sql.JoinType joinType(JoinType type) {
		return type == JoinType.NORMAL ? org.hibernate.sql.JoinType.INNER_JOIN : org.hibernate.sql.JoinType.LEFT_OUTER_JOIN;
	}

	/**
	 * The Criteria property for an attribute path, joining the relations on the way. With joinLast, a path that ends
	 * on a relation is joined too and its alias returned.
	 */
	private String resolve(String path, JoinType join, boolean joinLast) throws DataSetException {
		Session session = dataSet.getSession();
		SessionFactoryImplementor factory = (SessionFactoryImplementor) session.getSessionFactory();
		EntityPersister current = dataSet.getPersister();
		String alias = null;
		String property = "";
		String associationPath = "";
		String[] segments = path.split("\\.");
		for (int i = 0; i < segments.length; i++) {
			property = property.isEmpty() ? segments[i] : property + "." + segments[i];
			Type type;
			try {
				type = current.getPropertyType(property);
			} catch (HibernateException | IllegalArgumentException e) {
				throw new DataSetException("Unknown attribute " + path + " of " + dataSet.getEntityClass().getSimpleName(), e);
			}
			boolean last = i == segments.length - 1;
			if (type.isAssociationType() && (!last || joinLast)) {
				associationPath = associationPath.isEmpty() ? property : associationPath + "." + property;
				String next = aliases.get(associationPath);
				if (next == null) {
					next = associationPath.replace('.', '_'); // the whole path: see joined()
					joinsToCreate.put(next, new Object[] {alias == null ? property : alias + "." + property, joinType(join)});
					aliases.put(associationPath, next);
					collectionJoined |= type.isCollectionType();
				}
				alias = next;
				current = persister(session, ((AssociationType) type).getAssociatedEntityName(factory));
				property = "";
				if (last)
					return alias;
			} else if (last) {
				return alias == null ? property : alias + "." + property;
			} else if (!type.isComponentType()) {
				throw new DataSetException("Attribute " + property + " of " + path + " is not a relation");
			}
		}
		return alias;
	}

	private Criteria build() throws DataSetException {
		criteria = dataSet.getSession().createCriteria(dataSet.getEntityClass());
		aliases = new HashMap<String, String>();
		joinsToCreate = new HashMap<String, Object[]>();
		collectionJoined = false;
		for (Map.Entry<String, JoinType> join : joins.entrySet())
			resolve(join.getKey(), join.getValue(), true);
		for (Map.Entry<String, JoinType> field : fields.entrySet())
			resolve(field.getKey(), field.getValue() == null ? JoinType.LEFT_OUTER_JOIN : field.getValue(), false);
		criteria.add(toCriterion(filters));
		return criteria;
	}

	/**
	 * The criteria with its joins. A join's alias is its whole path with '_' for '.', and the joins are created in the
	 * iteration order of a HashMap keyed by those aliases. Hibernate names a join's SQL alias after the first ten
	 * letters of its alias and its place in that order, and given SQL names one so (WizardEscolhaUCIs: cursoinsti4_ for
	 * cursoInstituics_contigCursos, the fourth): keep to this naming and order.
	 */
	private Criteria joined() {
		for (Map.Entry<String, Object[]> join : joinsToCreate.entrySet())
			criteria.createAlias((String) join.getValue()[0], join.getKey(), (org.hibernate.sql.JoinType) join.getValue()[1]);
		joinsToCreate.clear();
		return criteria;
	}

	private Criterion toCriterion(FilterSet set) throws DataSetException {
		Junction junction = set.getOperator() == ConditionOperator.OR ? Restrictions.disjunction() : Restrictions.conjunction();
		for (Object member : set.getMembers()) {
			if (member instanceof FilterSet)
				junction.add(toCriterion((FilterSet) member));
			else {
				Filter filter = (Filter) member;
				if (filter instanceof FilterExtendedSQL)
					junction.add(new ExtendedSQLCriterion(((FilterExtendedSQL) filter).getSQL(),
							resolvePairs(((FilterExtendedSQL) filter).getAttributePairs())));
				else if (filter.getType() == FilterType.SQL && filter.getRelationPath() != null)
					junction.add(new RelationSQLCriterion(String.valueOf(filter.getValue()),
							resolve(filter.getRelationPath(), JoinType.LEFT_OUTER_JOIN, true)));
				else if (filter.getType() == FilterType.SQL)
					junction.add(Restrictions.sqlRestriction(String.valueOf(filter.getValue())));
				else
					junction.add(new ValueCriterion(resolve(filter.getAttributeName(), JoinType.LEFT_OUTER_JOIN, false), filter));
			}
		}
		return junction;
	}

	private Map<String, String> resolvePairs(String[] pairs) throws DataSetException {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < pairs.length; i += 2)
			result.put(pairs[i], resolve(pairs[i + 1], JoinType.LEFT_OUTER_JOIN, false));
		return result;
	}

	/** Replaces each braced name by the column of the property it stands for. */
	static String expand(String sql, Map<String, String> properties, Criteria criteria, CriteriaQuery criteriaQuery) {
		for (Map.Entry<String, String> pair : properties.entrySet())
			sql = sql.replace("{" + pair.getKey() + "}", criteriaQuery.getColumnsUsingProjection(criteria, pair.getValue())[0]);
		return sql;
	}

	private void addOrders(List<String> onlyThese) throws DataSetException {
		for (Sort sort : sorts) {
			if (onlyThese != null && !onlyThese.contains(sort.getAttributeName()))
				continue;
			boolean ascending = sort.getMode() != SortMode.DESCENDING;
			SQLExpressionField expression = sqlFields.get(sort.getAttributeName());
			Order order;
			if (expression != null)
				order = new ExpressionOrder(expression.getExpression(), resolvePairs(expression.getAttributePairs()), ascending);
			else {
				String property = resolve(sort.getAttributeName(), JoinType.LEFT_OUTER_JOIN, false);
				order = ascending ? Order.asc(property) : Order.desc(property);
			}
			if (sort.getNullsPosition() != null)
				order.nulls(sort.getNullsPosition() == SortNullsPosition.FIRST ? NullPrecedence.FIRST : NullPrecedence.LAST);
			criteria.addOrder(order);
		}
	}

	private ProjectionList expressionProjections() throws DataSetException {
		ProjectionList list = Projections.projectionList();
		for (SQLExpressionField field : sqlFields.values())
			list.add(new ExpressionProjection(field.getExpression(), resolvePairs(field.getAttributePairs()), field.getType()));
		return list;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<T> asList() throws DataSetException {
		try {
			if (distinct && !fields.isEmpty())
				return distinctFieldRows();
			build();
			addOrders(null);
			if (collectionJoined || distinctEntities)
				criteria.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
			List<T> result = joined().list();
			if (!sqlFields.isEmpty() && !result.isEmpty())
				fillExpressionFields(result);
			return result;
		} catch (HibernateException | IllegalArgumentException e) {
			throw new DataSetException("Query over " + dataSet.getEntityClass().getSimpleName() + " failed: " + e.getMessage(), e);
		}
	}

	/** Computes the SQL expression fields in a second pass keyed by id, and keeps them on the entities. */
	@SuppressWarnings("unchecked")
	private void fillExpressionFields(List<T> entities) throws DataSetException {
		build();
		ProjectionList projection = expressionProjections();
		projection.add(Projections.id(), "id");
		criteria.setProjection(projection);
		Map<Object, Object[]> byId = new HashMap<Object, Object[]>();
		for (Object[] row : (List<Object[]>) joined().list())
			byId.put(row[row.length - 1], row);
		Session session = dataSet.getSession();
		List<String> names = new ArrayList<String>(sqlFields.keySet());
		for (T entity : entities) {
			Object[] row = byId.get(session.getIdentifier(entity));
			if (row != null && entity instanceof IBeanAttributes)
				for (int i = 0; i < names.size(); i++)
					((IBeanAttributes) entity).setAttribute(names.get(i), row[i]);
		}
	}

	/** With distinct fields: the distinct combinations of the fields, each as a new bean holding only those values. */
	@SuppressWarnings("unchecked")
	private List<T> distinctFieldRows() throws DataSetException {
		build();
		List<String> names = new ArrayList<String>(fields.keySet());
		ProjectionList columns = Projections.projectionList();
		for (String field : names)
			columns.add(Projections.property(resolve(field, JoinType.LEFT_OUTER_JOIN, false)));
		ProjectionList projection = Projections.projectionList().add(Projections.distinct(columns));
		ProjectionList expressions = expressionProjections();
		if (expressions.getLength() > 0)
			projection.add(expressions);
		criteria.setProjection(projection);
		addOrders(names);
		List<String> sqlNames = new ArrayList<String>(sqlFields.keySet());
		List<T> result = new ArrayList<T>();
		for (Object row : joined().list()) {
			Object[] values = row instanceof Object[] ? (Object[]) row : new Object[] {row};
			T bean = BeanPaths.newInstance(dataSet.getEntityClass());
			for (int i = 0; i < names.size(); i++)
				BeanPaths.setPath(bean, names.get(i), values[i]);
			for (int i = 0; i < sqlNames.size(); i++)
				((IBeanAttributes) bean).setAttribute(sqlNames.get(i), values[names.size() + i]);
			result.add(bean);
		}
		return result;
	}

	@Override
	public long count() throws DataSetException {
		try {
			if ((distinct && !fields.isEmpty()) || distinctEntities)
				return asList().size();
			build();
			if (collectionJoined)
				return asList().size();
			criteria.setProjection(Projections.rowCount());
			return ((Number) joined().uniqueResult()).longValue();
		} catch (HibernateException e) {
			throw new DataSetException("Count over " + dataSet.getEntityClass().getSimpleName() + " failed: " + e.getMessage(), e);
		}
	}

	/** A comparison of one attribute with typed values. */
	private static class ValueCriterion implements Criterion {

		private static final long serialVersionUID = 1L;

		private final String property;

		private final Filter filter;

		ValueCriterion(String property, Filter filter) {
			this.property = property;
			this.filter = filter;
		}

		private List<Object> values() {
			switch (filter.getType()) {
				case IN:
				case NOT_IN:
					return ValueConverter.toList(filter.getValue());
				case BETWEEN:
					return Arrays.asList(filter.getValue(), filter.getValue2());
				case IS_NULL:
				case IS_NOT_NULL:
					return new ArrayList<Object>();
				default:
					return filter.getValue() == null ? new ArrayList<Object>() : Arrays.asList(filter.getValue());
			}
		}

		private static String allEqual(String[] columns) {
			StringBuilder sql = new StringBuilder("(");
			for (int i = 0; i < columns.length; i++)
				sql.append(i > 0 ? " and " : "").append(columns[i]).append(" = ?");
			return sql.append(")").toString();
		}

		private static String allNull(String[] columns, String test) {
			StringBuilder sql = new StringBuilder("(");
			for (int i = 0; i < columns.length; i++)
				sql.append(i > 0 ? " and " : "").append(columns[i]).append(test);
			return sql.append(")").toString();
		}

		@Override
		public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) {
			String[] columns = criteriaQuery.getColumnsUsingProjection(criteria, property);
			String column = columns[0];
			int count = values().size();
			switch (filter.getType()) {
				case IS_NULL:
					return allNull(columns, " is null");
				case IS_NOT_NULL:
					return "not " + allNull(columns, " is null");
				case EQUALS:
					return count == 0 ? allNull(columns, " is null") : allEqual(columns);
				case NOT_EQUALS:
					return count == 0 ? "not " + allNull(columns, " is null") : "not " + allEqual(columns);
				case LIKE:
					return "upper(" + column + ") like ?";
				case IN:
				case NOT_IN:
					if (count == 0)
						return filter.getType() == FilterType.IN ? "1=0" : "1=1";
					StringBuilder sql = new StringBuilder(filter.getType() == FilterType.IN ? "(" : "not (");
					for (int i = 0; i < count; i++)
						sql.append(i > 0 ? " or " : "").append(allEqual(columns));
					return sql.append(")").toString();
				case BETWEEN:
					return column + " between ? and ?";
				case GRATER_THAN:
					return column + " > ?";
				case GRATER_OR_EQUALS_THAN:
					return column + " >= ?";
				case LESSER_THAN:
					return column + " < ?";
				case LESSER_OR_EQUALS_THAN:
					return column + " <= ?";
				default:
					throw new HibernateException("Unsupported filter " + filter);
			}
		}

		@Override
		public TypedValue[] getTypedValues(Criteria criteria, CriteriaQuery criteriaQuery) {
			Type type = criteriaQuery.getTypeUsingProjection(criteria, property);
			List<TypedValue> result = new ArrayList<TypedValue>();
			if (filter.getType() == FilterType.LIKE) {
				String text = AbstractBeanAttributes.asString(filter.getValue());
				if (!text.contains("%") && !text.contains("_"))
					text = "%" + text + "%";
				result.add(new TypedValue(StandardBasicTypes.STRING, text.toUpperCase()));
				return result.toArray(new TypedValue[0]);
			}
			for (Object value : values()) {
				if (type instanceof ComponentType) {
					ComponentType component = (ComponentType) type;
					Object[] parts = componentValues(component, value);
					for (int i = 0; i < parts.length; i++)
						result.add(new TypedValue(component.getSubtypes()[i], parts[i]));
				} else if (type instanceof EntityType) {
					Type idType = ((EntityType) type).getIdentifierOrUniqueKeyType(criteriaQuery.getFactory());
					Object id = value instanceof IBeanAttributes ? criteriaQuery.getFactory().getMetamodel()
							.entityPersister(((EntityType) type).getAssociatedEntityName()).getIdentifier(value, null) : value;
					result.add(new TypedValue(idType, ValueConverter.convert(id, idType.getReturnedClass())));
				} else
					result.add(new TypedValue(type, ValueConverter.convert(value, type.getReturnedClass())));
			}
			return result.toArray(new TypedValue[0]);
		}

		@Override
		public String toString() {
			return property + " " + filter;
		}
	}

	/** An SQL condition with braced attribute names replaced by their columns. */
	private static class ExtendedSQLCriterion implements Criterion {

		private static final long serialVersionUID = 1L;

		private final String sql;

		private final Map<String, String> properties;

		ExtendedSQLCriterion(String sql, Map<String, String> properties) {
			this.sql = sql;
			this.properties = properties;
		}

		@Override
		public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) {
			return expand(sql, properties, criteria, criteriaQuery);
		}

		@Override
		public TypedValue[] getTypedValues(Criteria criteria, CriteriaQuery criteriaQuery) {
			return new TypedValue[0];
		}
	}

	/** An SQL condition where {alias} is the table alias of a joined relation. */
	private static class RelationSQLCriterion implements Criterion {

		private static final long serialVersionUID = 1L;

		private final String sql;

		private final String alias;

		RelationSQLCriterion(String sql, String alias) {
			this.sql = sql;
			this.alias = alias;
		}

		@Override
		public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) {
			return sql.replace("{alias}", criteriaQuery.getSQLAlias(criteria, alias + ".id"));
		}

		@Override
		public TypedValue[] getTypedValues(Criteria criteria, CriteriaQuery criteriaQuery) {
			return new TypedValue[0];
		}
	}

	/** A column computed by an SQL expression with braced attribute names. */
	private static class ExpressionProjection extends SimpleProjection {

		private static final long serialVersionUID = 1L;

		private final String sql;

		private final Map<String, String> properties;

		private final Type type;

		ExpressionProjection(String sql, Map<String, String> properties, Type type) {
			this.sql = sql;
			this.properties = properties;
			this.type = type;
		}

		@Override
		public String toSqlString(Criteria criteria, int position, CriteriaQuery criteriaQuery) {
			return expand(sql, properties, criteria, criteriaQuery) + " as y" + position + "_";
		}

		@Override
		public Type[] getTypes(Criteria criteria, CriteriaQuery criteriaQuery) {
			return new Type[] {type};
		}
	}

	/** Ordering by an SQL expression with braced attribute names. */
	private static class ExpressionOrder extends Order {

		private static final long serialVersionUID = 1L;

		private final String sql;

		private final Map<String, String> properties;

		ExpressionOrder(String sql, Map<String, String> properties, boolean ascending) {
			super(sql, ascending);
			this.sql = sql;
			this.properties = properties;
		}

		@Override
		public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) {
			return expand(sql, properties, criteria, criteriaQuery) + (isAscending() ? " asc" : " desc");
		}
	}
}
