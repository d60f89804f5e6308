/* Stand-in for the DIF framework's ALRATRO translated combo box AJAX answer (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A combo box of the records of an entity's data set, keyed by a key attribute, showing the description translated
 * into a language (the stored description where there is no translation).
 */
public class JSONResponseHibernateDataSetComboBoxALRATROTranslation<T> extends JSONResponseDataSetComboBox<T> {

	private final SessionFactory sessionFactory;

	private final String keyAttribute;

	private final ALRATROTranslations translations;

	private Session lookupSession;

	public JSONResponseHibernateDataSetComboBoxALRATROTranslation(SessionFactory sessionFactory, IDataSet<T> dataSet,
			Class<T> entityClass, String keyAttribute, String descriptionAttribute, String language) {
		super(dataSet, keyAttribute, descriptionAttribute);
		this.sessionFactory = sessionFactory;
		this.keyAttribute = keyAttribute;
		this.translations = new ALRATROTranslations(entityClass, descriptionAttribute, language);
	}

	@Override
	protected String description(T record) throws ConfigurationException {
		String translation = lookupSession == null ? null
				: translations.translate(lookupSession, AbstractBeanAttributes.readPath(record, keyAttribute));
		return translation != null ? translation : super.description(record);
	}

	@Override
	public Object getResponse(IDIFContext context) throws Exception {
		if (!translations.translates())
			return super.getResponse(context);
		try (Session session = sessionFactory.openSession()) {
			lookupSession = session;
			return super.getResponse(context);
		} finally {
			lookupSession = null;
		}
	}
}
