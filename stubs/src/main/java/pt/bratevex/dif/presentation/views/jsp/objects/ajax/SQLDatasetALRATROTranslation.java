/* Stand-in for the DIF framework's ALRATRO translated SQL data sets (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.utils.Option;

/**
 * The rows of a given SQL query, each with its description also translated into a language: the row's attribute
 * &lt;description attribute&gt;translate holds the translation of the description of the entity record with the row's
 * key, or the stored description where there is none (or when translating is off).
 */
public class SQLDatasetALRATROTranslation<T> {

	private final Session session;

	private final String sql;

	private final String keyAttribute;

	private final String descriptionAttribute;

	private final ALRATROTranslations translations;

	private final boolean translate;

	public SQLDatasetALRATROTranslation(Session session, String sql, Class<T> entityClass, String keyAttribute,
			String descriptionAttribute, String language) {
		this(session, sql, entityClass, keyAttribute, descriptionAttribute, language, true);
	}

	public SQLDatasetALRATROTranslation(Session session, String sql, Class<T> entityClass, String keyAttribute,
			String descriptionAttribute, String language, boolean translate) {
		this.session = session;
		this.sql = sql;
		this.keyAttribute = keyAttribute;
		this.descriptionAttribute = descriptionAttribute;
		this.translations = new ALRATROTranslations(entityClass, descriptionAttribute, language);
		this.translate = translate;
	}

	/** The name of the attribute holding the translated description. */
	String getTranslationAttribute() {
		return descriptionAttribute.toLowerCase() + "translate";
	}

	public List<GenericBeanAttributes> asList() throws DataSetException {
		List<GenericBeanAttributes> rows = new SQLDataSet(session, sql, SQLDialect.ORACLE).query().asList();
		for (GenericBeanAttributes row : rows) {
			String translation = translate ? translations.translate(session, row.getAttribute(keyAttribute)) : null;
			row.setAttribute(getTranslationAttribute(), translation != null ? translation : row.getAttributeAsString(descriptionAttribute));
		}
		return rows;
	}

	/** One option per row: the key and the translated description. */
	public List<Option<String>> listToOptions() throws DataSetException {
		List<Option<String>> options = new ArrayList<Option<String>>();
		for (GenericBeanAttributes row : asList())
			options.add(new Option<String>(row.getAttributeAsString(keyAttribute), row.getAttributeAsString(getTranslationAttribute())));
		return options;
	}
}
