/* Stand-in for the DIF framework's data set grid AJAX answer (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.type.Type;

import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.model.dataset.ConditionOperator;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterSet;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes.AbstractRelations;
import pt.bratevex.dif.presentation.restfull.RESTfullResponse;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ICalcFieldSimplified;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * The AJAX answer of a grid over a data set. A read answers {"success": true, "total": N, "rows": [...]}: the records
 * the grid's query finds, sorted by the mandatory sorts then by the request's sort (parameters sort and dir, or sort
 * as a JSON list of {property, direction}) or the default sorts, the page asked (parameters start or page, and limit)
 * of them. A row holds the grid's fields (dots written as "_"), "id" (the record's id as text) and its calculated
 * fields. With REST actions handled, a POST inserts, a PUT updates and a DELETE deletes the record the request body
 * (a JSON object) describes, and the answer is {"success", "message", "data": row}.
 */
public class JSONResponseDataSetGrid<T> implements IJSONResponseGrid {

	/** The records of a read of the grid. */
	public static class RawData<T> {

		private final List<T> results;

		private final long total;

		RawData(List<T> results, long total) {
			this.results = results;
			this.total = total;
		}

		/** The records of the page asked. */
		public List<T> getResults() {
			return results;
		}

		/** How many records the query finds. */
		public long getTotal() {
			return total;
		}
	}

	/** Reads and changes single records of the grid. */
	public class RESTfulExecutor {

		/** The grid's query, with its filters, joins and fields. */
		public Query<T> getQuery() throws DataSetException {
			return buildQuery();
		}

		/** The record with the id among those the grid's query finds, or null. */
		public T getRecordFromQuery(String id) throws DataSetException {
			if (id == null || dataSet == null)
				return null;
			return buildQuery().addFilter(new Filter(getIdAttribute(), FilterType.EQUALS, id))
					.singleValue();
		}

		/** The record with the id, as the grid's query gives it (a failing query is thrown on unchecked). */
		public RESTfullResponse<T> get(String id) {
			T record;
			try {
				record = getRecordFromQuery(id);
			} catch (DataSetException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
			return record == null ? new RESTfullResponse<T>("Record " + id + " not found", false, null) : new RESTfullResponse<T>(true, record);
		}

		/** Adds a record from the default values for new records and the given attributes. */
		public RESTfullResponse<T> insert(Map<String, String> attributes) throws DataSetException {
			T record = RecordAccess.newRecord(dataSet);
			for (Map.Entry<String, Object> entry : defaultValuesForNewRecords.entrySet())
				RecordAccess.assign(dataSet, record, entry.getKey(), entry.getValue());
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				String attribute = attributeNamed(entry.getKey(), attributes);
				if (attribute != null && isEditable(attribute, record, true) && !defaultValuesForNewRecords.containsKey(attribute))
					RecordAccess.assign(dataSet, record, attribute, entry.getValue());
			}
			record = dataSet.insert(record);
			if (afterInsertTrigger != null) {
				afterInsertTrigger.doAfterAction(record);
				record = dataSet.update(record);
			}
			return new RESTfullResponse<T>(true, record);
		}

		/** Changes the attributes given of the record with the id; the others keep their values. */
		public RESTfullResponse<T> update(String id, Map<String, String> attributes) throws DataSetException {
			T record = getRecordFromQuery(id);
			if (record == null)
				return new RESTfullResponse<T>("Record " + id + " not found", false, null);
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				String attribute = attributeNamed(entry.getKey(), attributes);
				if (attribute != null && isEditable(attribute, record, false))
					RecordAccess.assign(dataSet, record, attribute, entry.getValue());
			}
			return new RESTfullResponse<T>(true, dataSet.update(record));
		}

		public RESTfullResponse<T> delete(String id) throws DataSetException {
			T record = getRecordFromQuery(id);
			if (record == null)
				return new RESTfullResponse<T>("Record " + id + " not found", false, null);
			dataSet.delete(record);
			return new RESTfullResponse<T>(true, null);
		}
	}

	private final IDataSet<T> dataSet;

	private final List<String> fields = new ArrayList<String>();

	private final Map<String, JoinType> fieldJoins = new LinkedHashMap<String, JoinType>();

	private final Map<String, JoinType> joins = new LinkedHashMap<String, JoinType>();

	private final List<Filter> filters = new ArrayList<Filter>();

	private final List<FilterSet> filterSets = new ArrayList<FilterSet>();

	private final Map<String, Object[]> sqlExpressionFields = new LinkedHashMap<String, Object[]>();

	private final Map<String, AbstractCalcField> calculatedFields = new LinkedHashMap<String, AbstractCalcField>();

	private final Map<String, ICalcFieldSimplified<T>> simplifiedCalculatedFields = new LinkedHashMap<String, ICalcFieldSimplified<T>>();

	private final List<Sort> mandatorySorts = new ArrayList<Sort>();

	private final List<Sort> defaultSorts = new ArrayList<Sort>();

	private final Map<String, Object> defaultValuesForNewRecords = new LinkedHashMap<String, Object>();

	private final List<String> fieldsToExcludeFromExport = new ArrayList<String>();

	private boolean distinct;

	private boolean distinctEntities;

	private boolean handlePOST;

	private boolean handlePUT;

	private boolean handleDELETE;

	private String idAttribute;

	private RESTfullResponse<?> actionResponse;

	private IJSONResponseAfterRecordChangeTrigger<T> afterInsertTrigger;

	private Map<String, String> requestAttributes;

	public JSONResponseDataSetGrid(IDataSet<T> dataSet) {
		this.dataSet = dataSet;
	}

	public JSONResponseDataSetGrid(IDataSet<T> dataSet, String[] fields) {
		this(dataSet);
		setFields(fields);
	}

	public IDataSet<T> getDataSet() {
		return dataSet;
	}

	public void setFields(String[] fields) {
		this.fields.clear();
		addFields(fields);
	}

	public void addField(String field) {
		if (!fields.contains(field))
			fields.add(field);
	}

	/** Adds a field; the relations on its path are joined with the join type. */
	public void addField(String field, JoinType joinType) {
		addField(field);
		fieldJoins.put(field, joinType);
	}

	public void addFields(String[] fields) {
		for (String field : fields)
			addField(field);
	}

	/** Adds attributes of a relation (or of the composite id). */
	public void addFields(AbstractRelations relation, String[] fields) {
		for (String field : fields)
			addField(relation.path().isEmpty() ? field : relation.path() + "." + field);
	}

	public void addJoin(String relationPath, JoinType joinType) {
		joins.put(relationPath, joinType);
	}

	public void addJoin(AbstractRelations relation, JoinType joinType) {
		addJoin(relation.path(), joinType);
	}

	public void addFilter(Filter filter) {
		filters.add(filter);
	}

	/** Adds a set of conditions joined by the operator and returns it, to be filled. */
	public FilterSet addFilterSet(ConditionOperator operator) {
		FilterSet filterSet = new FilterSet(operator);
		filterSets.add(filterSet);
		return filterSet;
	}

	/** A field computed by an SQL expression; braced names stand for the attribute paths paired with them. */
	public void addSQLExpressionField(String name, String expression, Type type, String[] attributePairs) {
		sqlExpressionFields.put(name, new Object[] {expression, type, attributePairs});
	}

	public void addCalculatedField(String id, AbstractCalcField calculatedField) {
		calculatedFields.put(id, calculatedField);
	}

	/** As {@link #addCalculatedField(String, AbstractCalcField)}; a column for the screen only is left out of exports. */
	public void addCalculatedField(String id, AbstractCalcField calculatedField, boolean excludeFromExport) {
		addCalculatedField(id, calculatedField);
		if (excludeFromExport && !fieldsToExcludeFromExport.contains(id))
			fieldsToExcludeFromExport.add(id);
	}

	public void addCalculatedFieldSimplified(String id, ICalcFieldSimplified<T> calculatedField) {
		simplifiedCalculatedFields.put(id, calculatedField);
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public void setDistinctEntities(boolean distinctEntities) {
		this.distinctEntities = distinctEntities;
	}

	/** Each record once; the total counts each record once too (it always does here). */
	public void setDistinctEntities(boolean distinctEntities, boolean distinctCount) {
		setDistinctEntities(distinctEntities);
	}

	/** Sorts that come before any other. */
	public void addMandatorySort(Sort sort) {
		mandatorySorts.add(sort);
	}

	/** Sorts used where the request asks none. */
	public void addDefaultSort(Sort sort) {
		defaultSorts.add(sort);
	}

	public void sortBy(String attributeName) {
		sortBy(attributeName, SortMode.ASCENDING);
	}

	public void sortBy(String attributeName, SortMode mode) {
		addDefaultSort(new Sort(mode, attributeName));
	}

	public void addDefaultValueForNewRecords(String attributeName, Object value) {
		defaultValuesForNewRecords.put(attributeName, value);
	}

	/** The fields an export of the grid leaves out. */
	public List<String> getFieldsToExcludeFromExport() {
		return fieldsToExcludeFromExport;
	}

	/**
	 * Which REST actions the grid carries out on its records: reads are always answered; inserts (POST), updates
	 * (PUT) and deletes (DELETE) only where allowed here.
	 */
	public void setHandleRESTActions(boolean get, boolean post, boolean put, boolean delete) {
		setHandleRESTActions(get, post, put, delete, null);
	}

	/** As above, the records being named in the requests by the given attribute (null: the data set's id). */
	public void setHandleRESTActions(boolean get, boolean post, boolean put, boolean delete, String idAttribute) {
		this.handlePOST = post;
		this.handlePUT = put;
		this.handleDELETE = delete;
		this.idAttribute = idAttribute;
	}

	/** The outcome of a REST action the stage carried out itself: the grid answers it instead of acting. */
	public void setActionResponse(RESTfullResponse<?> actionResponse) {
		this.actionResponse = actionResponse;
	}

	public void setAfterInsertTrigger(IJSONResponseAfterRecordChangeTrigger<T> afterInsertTrigger) {
		this.afterInsertTrigger = afterInsertTrigger;
	}

	public RESTfulExecutor getRESTfulExecutor() {
		return new RESTfulExecutor();
	}

	private String getIdAttribute() {
		return idAttribute != null ? idAttribute : RecordAccess.idAttribute(dataSet);
	}

	/**
	 * The attributes of the record the request describes, by attribute name (a field written with "_" for its dots
	 * is given under both names). Read once: changes made to the map are what the grid then applies.
	 */
	public Map<String, String> getBeanAttributesFromJSONRequestBody(IDIFContext context) {
		if (requestAttributes != null)
			return requestAttributes;
		requestAttributes = new LinkedHashMap<String, String>();
		Object body = context.getRequest().getAttribute("_body");
		Object json = null;
		try {
			json = body == null ? null : JSONSerializer.toJSON(body.toString());
		} catch (RuntimeException e) {
			// not JSON: the request parameters describe the record
		}
		if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			for (Object key : object.keySet()) {
				Object value = object.get(key);
				requestAttributes.put(key.toString(), value == null || value instanceof JSONNull ? null : value.toString());
			}
		} else {
			for (Map.Entry<String, Object> parameter : context.getRequest().getParameters().entrySet())
				if (!parameter.getKey().startsWith("_"))
					requestAttributes.put(fieldNamed(parameter.getKey(), true), parameter.getValue() == null ? null : parameter.getValue().toString());
		}
		for (String key : new ArrayList<String>(requestAttributes.keySet())) {
			String field = fieldNamed(key, false);
			if (!field.equals(key) && !requestAttributes.containsKey(field))
				requestAttributes.put(field, requestAttributes.get(key));
		}
		return requestAttributes;
	}

	/** The grid field a request names (with "_" for its dots, or in any case when ignoreCase), or the name itself. */
	private String fieldNamed(String name, boolean ignoreCase) {
		List<String> known = new ArrayList<String>(fields);
		known.addAll(defaultValuesForNewRecords.keySet());
		known.add("id");
		for (String field : known)
			if (ignoreCase ? field.equalsIgnoreCase(name) || jsonName(field).equalsIgnoreCase(name) : jsonName(field).equals(name))
				return field;
		return name;
	}

	/** The attribute a request's key names, or null where the request also gives it under its own name. */
	private String attributeNamed(String key, Map<String, String> attributes) {
		String attribute = fieldNamed(key, false);
		return attribute.equals(key) || !attributes.containsKey(attribute) ? attribute : null;
	}

	private static String jsonName(String field) {
		return field.replace('.', '_');
	}

	/**
	 * Whether a request may set the attribute of a record: one of the grid's fields (any plain attribute if none), and on
	 * an insert the relations it names by id; the id only on an insert, where the data set doesn't generate it.
	 */
	private boolean isEditable(String attribute, T record, boolean insert) throws DataSetException {
		if ((calculatedFields.containsKey(attribute) || simplifiedCalculatedFields.containsKey(attribute) || sqlExpressionFields.containsKey(attribute))
				&& !RecordAccess.defaultAttributes(dataSet, record).contains(attribute))
			return false;
		if (attribute.equals(getIdAttribute()) || attribute.equals("id"))
			return insert && attribute.equals(getIdAttribute()) && !RecordAccess.idGenerated(dataSet);
		if (attribute.startsWith(getIdAttribute() + ".") && !insert)
			return false;
		if (!fields.isEmpty())
			return fields.contains(attribute) || (insert && attribute.contains("."));
		return RecordAccess.defaultAttributes(dataSet, record).contains(attribute) || attribute.contains(".");
	}

	private Query<T> buildQuery() throws DataSetException {
		Query<T> query = dataSet.query();
		for (Map.Entry<String, JoinType> join : joins.entrySet())
			query.addJoin(join.getKey(), join.getValue());
		for (String field : fields)
			// a field the grid calculates, or that its records don't have, is not read from the data set
			if (calculatedFields.containsKey(field) || simplifiedCalculatedFields.containsKey(field) || !RecordAccess.hasAttribute(dataSet, field))
				continue;
			else if (fieldJoins.containsKey(field))
				query.addField(field, fieldJoins.get(field));
			else
				query.addField(field);
		for (Map.Entry<String, Object[]> field : sqlExpressionFields.entrySet())
			query.addSQLExpressionField(field.getKey(), (String) field.getValue()[0], (Type) field.getValue()[1], (String[]) field.getValue()[2]);
		for (Filter filter : filters)
			query.addFilter(filter);
		for (FilterSet filterSet : filterSets) {
			FilterSet target = query.filterSet(filterSet.getOperator());
			for (Object member : filterSet.getMembers())
				if (member instanceof FilterSet)
					target.addFilterSet((FilterSet) member);
				else
					target.addFilter((Filter) member);
		}
		query.setDistinct(distinct);
		query.setDistinctEntities(distinctEntities);
		return query;
	}

	/** The grid's query: its filters, joins, fields and sorts, with the sort the request asks. */
	public Query<T> getQuery(IDIFContext context) throws DataSetException {
		Query<T> query = buildQuery();
		for (Sort sort : mandatorySorts)
			sortBy(query, sort);
		List<Sort> requested = requestedSorts(context);
		for (Sort sort : requested.isEmpty() ? defaultSorts : requested)
			sortBy(query, sort);
		return query;
	}

	/** Sorts by the attribute, or by the order by field of the calculated field the sort names (none: not sorted). */
	private void sortBy(Query<T> query, Sort sort) throws DataSetException {
		AbstractCalcField calculated = calculatedFields.get(sort.getAttributeName());
		if (calculated == null)
			query.sortBy(sort);
		else if (calculated.getOrderByField() != null)
			query.sortBy(new Sort(sort.getMode(), calculated.getOrderByField(), sort.getNullsPosition()));
	}

	/** The sorts the request asks, by the grid's fields or by the calculated fields that have an order by field. */
	private List<Sort> requestedSorts(IDIFContext context) {
		List<Sort> result = new ArrayList<Sort>();
		Object sort = context.getRequest().getParameter("sort");
		if (sort == null || sort.toString().trim().isEmpty())
			return result;
		String text = sort.toString().trim();
		Map<String, String> asked = new LinkedHashMap<String, String>();
		if (text.startsWith("[")) {
			for (Object item : net.sf.json.JSONArray.fromObject(text))
				if (item instanceof JSONObject)
					asked.put(((JSONObject) item).optString("property"), ((JSONObject) item).optString("direction"));
		} else {
			Object dir = context.getRequest().getParameter("dir");
			asked.put(text, dir == null ? "ASC" : dir.toString());
		}
		for (Map.Entry<String, String> entry : asked.entrySet()) {
			String attribute = null;
			AbstractCalcField calculated = calculatedFields.get(entry.getKey());
			if (calculated != null)
				attribute = calculated.getOrderByField();
			else if (fields.contains(fieldNamed(entry.getKey(), false)))
				attribute = fieldNamed(entry.getKey(), false);
			else if (sqlExpressionFields.containsKey(entry.getKey()))
				attribute = entry.getKey();
			if (attribute != null)
				result.add(new Sort("DESC".equalsIgnoreCase(entry.getValue()) ? SortMode.DESCENDING : SortMode.ASCENDING, attribute));
		}
		return result;
	}

	private static int intParameter(IDIFContext context, String name, int defaultValue) {
		Object value = context.getRequest().getParameter(name);
		try {
			return value == null || value.toString().trim().isEmpty() ? defaultValue : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The records of the page the request asks (all of them when it asks none). */
	public RawData<T> getRawData(IDIFContext context) throws DataSetException {
		if (dataSet == null)
			return new RawData<T>(new ArrayList<T>(), 0);
		List<T> all = getQuery(context).asList();
		int limit = intParameter(context, "limit", 0);
		int start = intParameter(context, "start", limit > 0 ? (intParameter(context, "page", 1) - 1) * limit : 0);
		start = Math.max(0, Math.min(start, all.size()));
		int end = limit > 0 ? Math.min(all.size(), start + limit) : all.size();
		return new RawData<T>(new ArrayList<T>(all.subList(start, end)), all.size());
	}

	/** How many records the grid's query finds. */
	public Long getRawDataCount(IDIFContext context) throws DataSetException {
		return dataSet == null ? 0L : buildQuery().count();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> row(T record, List<String> names) throws ConfigurationException, DataSetException {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String name : names)
			row.put(jsonName(name), AbstractBeanAttributes.asString(AbstractBeanAttributes.readPath(record, name)));
		for (String name : sqlExpressionFields.keySet())
			row.put(name, AbstractBeanAttributes.asString(AbstractBeanAttributes.readPath(record, name)));
		row.put("id", RecordAccess.idAsText(dataSet, record));
		for (Map.Entry<String, AbstractCalcField> field : calculatedFields.entrySet())
			if (field.getValue().isShowInGrid())
				row.put(field.getKey(), field.getValue().getValue(record, field.getKey()));
		for (Map.Entry<String, ICalcFieldSimplified<T>> field : simplifiedCalculatedFields.entrySet())
			row.put(field.getKey(), field.getValue().getValue(record));
		return row;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> rows(List<T> records) throws ConfigurationException, DataSetException {
		List<IBeanAttributes> beans = new ArrayList<IBeanAttributes>();
		for (T record : records)
			if (record instanceof IBeanAttributes)
				beans.add((IBeanAttributes) record);
		for (AbstractCalcField field : calculatedFields.values())
			field.prepareData(beans);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (T record : records)
			rows.add(row(record, fields.isEmpty() ? RecordAccess.defaultAttributes(dataSet, record) : fields));
		return rows;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> answer(RESTfullResponse<?> response) throws ConfigurationException, DataSetException {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", response.isSuccess());
		answer.put("message", response.getMessage());
		Object data = response.getData();
		if (data != null && dataSet != null) {
			List<T> records = new ArrayList<T>();
			records.add((T) data);
			data = rows(records).get(0);
		}
		answer.put("data", data);
		return answer;
	}

	@Override
	public Object getResponse(IDIFContext context) throws Exception {
		RESTAction action = context.getRequest().getRestAction();
		if (action == RESTAction.POST || action == RESTAction.PUT || action == RESTAction.DELETE) {
			if (actionResponse != null)
				return answer(actionResponse);
			boolean allowed = action == RESTAction.POST ? handlePOST : action == RESTAction.PUT ? handlePUT : handleDELETE;
			if (!allowed || dataSet == null)
				return answer(new RESTfullResponse<T>(action + " is not allowed on this grid", false, null));
			Map<String, String> attributes = getBeanAttributesFromJSONRequestBody(context);
			String id = attributes.get(getIdAttribute()) != null ? attributes.get(getIdAttribute()) : attributes.get("id");
			try {
				RESTfulExecutor executor = getRESTfulExecutor();
				return answer(action == RESTAction.POST ? executor.insert(attributes)
						: action == RESTAction.PUT ? executor.update(id, attributes) : executor.delete(id));
			} catch (DataSetException | RuntimeException e) {
				return answer(new RESTfullResponse<T>(e.getMessage(), false, null));
			}
		}
		RawData<T> data = getRawData(context);
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("success", true);
		answer.put("total", data.getTotal());
		answer.put("rows", rows(data.getResults()));
		return answer;
	}
}
