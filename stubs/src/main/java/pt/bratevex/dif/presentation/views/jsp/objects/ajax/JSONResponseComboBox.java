/* Stand-in for the DIF framework's combo box AJAX answer (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IJSONResponseComboBox;

/**
 * The options of a combo box given by the stage, answered as a list of {key, value} in their order (empty when none
 * are given).
 */
public class JSONResponseComboBox implements IJSONResponseComboBox {

	private final Map<String, String> records = new LinkedHashMap<String, String>();

	public JSONResponseComboBox() {
	}

	/** A combo box of the given id in a request's context. */
	public JSONResponseComboBox(String comboID, IDIFContext context) {
	}

	public void setRecords(Map<String, String> records) {
		this.records.clear();
		this.records.putAll(records);
	}

	/** One option per bean, key and value read from the given attributes. */
	public void setRecordsFromBeans(List<?> beans, String keyAttribute, String valueAttribute) {
		records.clear();
		for (Object bean : beans)
			records.put(AbstractBeanAttributes.asString(AbstractBeanAttributes.readPath(bean, keyAttribute)),
					AbstractBeanAttributes.asString(AbstractBeanAttributes.readPath(bean, valueAttribute)));
	}

	static Map<String, Object> option(String key, String value) {
		Map<String, Object> option = new LinkedHashMap<String, Object>();
		option.put("key", key);
		option.put("value", value);
		return option;
	}

	@Override
	public Object getResponse(IDIFContext context) {
		List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, String> record : records.entrySet())
			options.add(option(record.getKey(), record.getValue()));
		return options;
	}
}
