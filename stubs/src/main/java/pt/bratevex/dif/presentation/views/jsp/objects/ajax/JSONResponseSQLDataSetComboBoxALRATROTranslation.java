/* Stand-in for the DIF framework's ALRATRO translated SQL combo box AJAX answer (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IJSONResponseComboBox;

/**
 * A combo box of the rows of a given SQL query: key and description translated into a language (the stored
 * description where there is no translation), in the query's order, as a list of {key, value}.
 */
public class JSONResponseSQLDataSetComboBoxALRATROTranslation<T> implements IJSONResponseComboBox {

	private final SQLDatasetALRATROTranslation<T> dataSet;

	private final String keyAttribute;

	public JSONResponseSQLDataSetComboBoxALRATROTranslation(Session session, String sql, Class<T> entityClass,
			String keyAttribute, String descriptionAttribute, String language) {
		this.dataSet = new SQLDatasetALRATROTranslation<T>(session, sql, entityClass, keyAttribute, descriptionAttribute, language);
		this.keyAttribute = keyAttribute;
	}

	@Override
	public Object getResponse(IDIFContext context) throws Exception {
		List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
		for (GenericBeanAttributes row : dataSet.asList())
			options.add(JSONResponseComboBox.option(row.getAttributeAsString(keyAttribute),
					row.getAttributeAsString(dataSet.getTranslationAttribute())));
		return options;
	}
}
