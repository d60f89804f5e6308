/* Stand-in for the DIF framework's data set combo box AJAX answer (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IJSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A combo box of the records of a data set the filters keep: the key of an option is the record's id (or a given key
 * attribute), its value the description attribute; either may be a calculated field. Sorted by the order by field,
 * by default the description. Answered as a list of {key, value}.
 */
public class JSONResponseDataSetComboBox<T> implements IJSONResponseComboBox {

	private final IDataSet<T> dataSet;

	private final String keyAttribute;

	private final String descriptionAttribute;

	private final boolean distinct;

	private final List<Filter> filters = new ArrayList<Filter>();

	private final Map<String, AbstractCalcField> calculatedFields = new LinkedHashMap<String, AbstractCalcField>();

	private String orderByField;

	public JSONResponseDataSetComboBox(IDataSet<T> dataSet, String descriptionAttribute) {
		this(dataSet, null, descriptionAttribute, false);
	}

	/** With distinct, each record is listed once even when the filters go through lists of related records. */
	public JSONResponseDataSetComboBox(IDataSet<T> dataSet, String descriptionAttribute, boolean distinct) {
		this(dataSet, null, descriptionAttribute, distinct);
	}

	public JSONResponseDataSetComboBox(IDataSet<T> dataSet, String keyAttribute, String descriptionAttribute) {
		this(dataSet, keyAttribute, descriptionAttribute, false);
	}

	private JSONResponseDataSetComboBox(IDataSet<T> dataSet, String keyAttribute, String descriptionAttribute, boolean distinct) {
		this.dataSet = dataSet;
		this.keyAttribute = keyAttribute;
		this.descriptionAttribute = descriptionAttribute;
		this.distinct = distinct;
	}

	public void addFilter(Filter filter) {
		filters.add(filter);
	}

	public void addCalculatedField(String id, AbstractCalcField calculatedField) {
		calculatedFields.put(id, calculatedField);
	}

	public void setOrderByField(String orderByField) {
		this.orderByField = orderByField;
	}

	private String value(T record, String attribute) throws ConfigurationException {
		AbstractCalcField calculated = calculatedFields.get(attribute);
		if (calculated != null)
			return calculated.getValue(record, attribute);
		return AbstractBeanAttributes.asString(AbstractBeanAttributes.readPath(record, attribute));
	}

	/** The text an option shows for a record. */
	protected String description(T record) throws ConfigurationException {
		return value(record, descriptionAttribute);
	}

	/** The records listed, in order. */
	protected List<T> records() throws DataSetException {
		Query<T> query = dataSet.query();
		for (Filter filter : filters)
			query.addFilter(filter);
		query.setDistinctEntities(distinct);
		String sort = orderByField != null ? orderByField : descriptionAttribute;
		AbstractCalcField calculated = calculatedFields.get(sort);
		if (calculated != null)
			sort = calculated.getOrderByField();
		if (sort != null)
			query.sortBy(sort);
		return query.asList();
	}

	@Override
	public Object getResponse(IDIFContext context) throws Exception {
		List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
		List<T> records = records();
		List<IBeanAttributes> beans = new ArrayList<IBeanAttributes>();
		for (T record : records)
			if (record instanceof IBeanAttributes)
				beans.add((IBeanAttributes) record);
		for (AbstractCalcField calculated : calculatedFields.values())
			calculated.prepareData(beans);
		for (T record : records)
			options.add(JSONResponseComboBox.option(keyAttribute == null ? RecordAccess.idAsText(dataSet, record)
					: value(record, keyAttribute), description(record)));
		return options;
	}
}
