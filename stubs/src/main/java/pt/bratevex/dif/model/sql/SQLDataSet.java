/* Stand-in for the DIF framework's SQL data sets (the framework itself is not available). */
package pt.bratevex.dif.model.sql;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterExtendedSQL;
import pt.bratevex.dif.model.dataset.FilterSet;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.dataset.SortNullsPosition;
import pt.bratevex.dif.model.dataset.ValueConverter;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.utils.common.AttributeDefinition;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;

/**
 * A read-only data set over a given SQL query, run on the session's connection (so it sees the session's open
 * transaction) or on a given connection. Rows are generic beans keyed by column label. Queries wrap the SQL: filters
 * and sorting name its columns, values are bound as parameters converted to the columns' types. SQL given in the Oracle
 * dialect runs in H2's forms ({@link SQLDialect#toH2}).
 */
public class SQLDataSet implements IDataSet<GenericBeanAttributes> {

	private interface Work<R> {

		R run(Connection connection) throws SQLException, DataSetException;
	}

	private final Session session;

	private final Connection connection;

	private final String sql;

	private CaseInsensitiveHashMap<AttributeDefinition> definitions;

	public SQLDataSet(Session session, String sql, SQLDialect dialect) {
		this.session = session;
		this.connection = null;
		this.sql = dialect == null ? sql : dialect.toH2(sql);
	}

	public SQLDataSet(Connection connection, String sql, SQLDialect dialect) {
		this.session = null;
		this.connection = connection;
		this.sql = dialect == null ? sql : dialect.toH2(sql);
	}

	private <R> R run(Work<R> work) throws DataSetException {
		try {
			if (connection != null)
				return work.run(connection);
			Object[] result = new Object[1];
			DataSetException[] failure = new DataSetException[1];
			session.doWork(c -> {
				try {
					result[0] = work.run(c);
				} catch (DataSetException e) {
					failure[0] = e;
				}
			});
			if (failure[0] != null)
				throw failure[0];
			@SuppressWarnings("unchecked")
			R r = (R) result[0];
			return r;
		} catch (SQLException | RuntimeException e) {
			throw new DataSetException("SQL query failed: " + e.getMessage() + "\n" + sql, e);
		}
	}

	/** Column label to definition (type from the database), in column order. The map is the data set's own. */
	public CaseInsensitiveHashMap<AttributeDefinition> getAttributesDefinition() throws DataSetException {
		if (definitions == null) {
			definitions = run(c -> {
				CaseInsensitiveHashMap<AttributeDefinition> map = new CaseInsensitiveHashMap<AttributeDefinition>();
				try (PreparedStatement statement = c.prepareStatement("select * from (" + sql + ") q_ where 1 = 0")) {
					ResultSetMetaData meta = statement.executeQuery().getMetaData();
					for (int i = 1; i <= meta.getColumnCount(); i++)
						map.put(meta.getColumnLabel(i), definition(meta, i));
				}
				return map;
			});
		}
		return definitions;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static AttributeDefinition definition(ResultSetMetaData meta, int column) throws SQLException {
		Class<?> type;
		try {
			type = Class.forName(meta.getColumnClassName(column));
		} catch (ClassNotFoundException e) {
			type = Object.class;
		}
		if (Number.class.isAssignableFrom(type))
			type = BigDecimal.class;
		else if (Clob.class.isAssignableFrom(type))
			type = String.class;
		else if (java.util.Date.class.isAssignableFrom(type))
			type = java.util.Date.class;
		return new AttributeDefinition(meta.getColumnLabel(column), type);
	}

	/** Values as Oracle gives them: numbers as BigDecimal, text of CLOBs, dates as java.util.Date. */
	private static Object read(ResultSet rs, int column) throws SQLException {
		Object value = rs.getObject(column);
		if (value instanceof Number && !(value instanceof BigDecimal))
			return new BigDecimal(value.toString());
		if (value instanceof Clob)
			return ((Clob) value).getSubString(1, (int) ((Clob) value).length());
		if (value instanceof java.time.temporal.TemporalAccessor || value instanceof java.sql.Date)
			return rs.getTimestamp(column);
		return value;
	}

	@Override
	public Query<GenericBeanAttributes> query() {
		return new SQLQuery();
	}

	/** The row whose "id" column holds the id (the column a grid names its rows by), or null. */
	@Override
	public GenericBeanAttributes get(Object id) throws DataSetException {
		return id == null ? null : query().equals("id", id.toString()).singleValue();
	}

	@Override
	public GenericBeanAttributes insert(GenericBeanAttributes bean) throws DataSetException {
		throw new DataSetException("An SQL data set is read only");
	}

	@Override
	public GenericBeanAttributes update(GenericBeanAttributes bean) throws DataSetException {
		throw new DataSetException("An SQL data set is read only");
	}

	@Override
	public void delete(GenericBeanAttributes bean) throws DataSetException {
		throw new DataSetException("An SQL data set is read only");
	}

	private class SQLQuery extends Query<GenericBeanAttributes> {

		@Override
		public SQLDataSet getDataSet() {
			return SQLDataSet.this;
		}

		private final List<Object> parameters = new ArrayList<Object>();

		private Object typed(String column, Object value) throws DataSetException {
			AttributeDefinition definition = getAttributesDefinition().get(column);
			if (definition == null)
				throw new DataSetException("Unknown column " + column);
			Object converted = ValueConverter.convert(value, definition.getType());
			return converted instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) converted).getTime())
					: converted;
		}

		private String condition(Object member) throws DataSetException {
			if (member instanceof FilterSet) {
				FilterSet set = (FilterSet) member;
				if (set.getMembers().isEmpty())
					return "1 = 1";
				List<String> parts = new ArrayList<String>();
				for (Object m : set.getMembers())
					parts.add(condition(m));
				return "(" + String.join(set.getOperator() == ConditionOperator.OR ? " or " : " and ", parts) + ")";
			}
			Filter filter = (Filter) member;
			if (filter instanceof FilterExtendedSQL) {
				String text = ((FilterExtendedSQL) filter).getSQL();
				String[] pairs = ((FilterExtendedSQL) filter).getAttributePairs();
				for (int i = 0; i + 1 < pairs.length; i += 2)
					text = text.replace("{" + pairs[i] + "}", "q_." + pairs[i + 1]);
				return "(" + text + ")";
			}
			if (filter.getType() == FilterType.SQL)
				return "(" + String.valueOf(filter.getValue()).replace("{alias}", "q_") + ")";
			String column = filter.getAttributeName();
			String ref = "q_." + column;
			switch (filter.getType()) {
				case IS_NULL:
					return ref + " is null";
				case IS_NOT_NULL:
					return ref + " is not null";
				case LIKE:
					String text = AbstractBeanAttributes.asString(filter.getValue());
					if (!text.contains("%") && !text.contains("_"))
						text = "%" + text + "%";
					parameters.add(text.toUpperCase());
					return "upper(cast(" + ref + " as varchar)) like ?";
				case IN:
				case NOT_IN:
					List<Object> values = ValueConverter.toList(filter.getValue());
					if (values.isEmpty())
						return filter.getType() == FilterType.IN ? "1 = 0" : "1 = 1";
					for (Object v : values)
						parameters.add(typed(column, v));
					return ref + (filter.getType() == FilterType.IN ? " in (" : " not in (")
							+ String.join(", ", java.util.Collections.nCopies(values.size(), "?")) + ")";
				case BETWEEN:
					parameters.add(typed(column, filter.getValue()));
					parameters.add(typed(column, filter.getValue2()));
					return ref + " between ? and ?";
				default:
					break;
			}
			if (filter.getValue() == null)
				return ref + (filter.getType() == FilterType.NOT_EQUALS ? " is not null" : " is null");
			parameters.add(typed(column, filter.getValue()));
			switch (filter.getType()) {
				case EQUALS:
					return ref + " = ?";
				case NOT_EQUALS:
					return ref + " <> ?";
				case GRATER_THAN:
					return ref + " > ?";
				case GRATER_OR_EQUALS_THAN:
					return ref + " >= ?";
				case LESSER_THAN:
					return ref + " < ?";
				case LESSER_OR_EQUALS_THAN:
					return ref + " <= ?";
				default:
					throw new DataSetException("Unsupported filter " + filter);
			}
		}

		private String where() throws DataSetException {
			parameters.clear();
			return " where " + condition(filters);
		}

		private String orderBy() {
			if (sorts.isEmpty())
				return "";
			List<String> parts = new ArrayList<String>();
			for (Sort sort : sorts)
				parts.add("q_." + sort.getAttributeName() + (sort.getMode() == SortMode.DESCENDING ? " desc" : " asc")
						+ (sort.getNullsPosition() == null ? ""
								: sort.getNullsPosition() == SortNullsPosition.FIRST ? " nulls first" : " nulls last"));
			return " order by " + String.join(", ", parts);
		}

		private PreparedStatement prepare(Connection c, String text) throws SQLException {
			PreparedStatement statement = c.prepareStatement(text);
			for (int i = 0; i < parameters.size(); i++)
				statement.setObject(i + 1, parameters.get(i));
			return statement;
		}

		@Override
		public List<GenericBeanAttributes> asList() throws DataSetException {
			final String text = "select " + (distinct ? "distinct " : "") + "q_.* from (" + sql + ") q_" + where() + orderBy();
			final CaseInsensitiveHashMap<AttributeDefinition> definition = getAttributesDefinition();
			return run(c -> {
				List<GenericBeanAttributes> rows = new ArrayList<GenericBeanAttributes>();
				try (PreparedStatement statement = prepare(c, text); ResultSet rs = statement.executeQuery()) {
					ResultSetMetaData meta = rs.getMetaData();
					while (rs.next()) {
						GenericBeanAttributes row = new GenericBeanAttributes(definition);
						for (int i = 1; i <= meta.getColumnCount(); i++)
							row.setAttribute(meta.getColumnLabel(i), read(rs, i));
						rows.add(row);
					}
				}
				return rows;
			});
		}

		@Override
		public long count() throws DataSetException {
			final String text = "select count(*) from (" + sql + ") q_" + where();
			return run(c -> {
				try (PreparedStatement statement = prepare(c, text); ResultSet rs = statement.executeQuery()) {
					rs.next();
					return rs.getLong(1);
				}
			});
		}
	}
}
