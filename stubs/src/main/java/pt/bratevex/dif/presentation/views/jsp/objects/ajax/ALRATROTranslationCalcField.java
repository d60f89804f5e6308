/* Stand-in for the DIF framework's ALRATRO translated grid column (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import org.hibernate.Session;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

/**
 * A grid column with the description of a related entity record translated into the request's language: the record
 * of the row names the related key and stored description by attribute paths; the stored description is shown where
 * there is no translation. The translations are read in the session of the entity's data set (or ALRATRO's).
 */
public class ALRATROTranslationCalcField<T> extends AbstractCalcField {

	private final ISIGESInstance alratro;

	private final IDataSet<T> dataSet;

	private final String recordKeyAttribute;

	private final String recordDescriptionAttribute;

	private final ALRATROTranslations translations;

	public ALRATROTranslationCalcField(IDIFContext context, ISIGESInstance alratro, IDataSet<T> dataSet, Class<T> entityClass,
			String keyAttribute, String descriptionAttribute, String recordKeyAttribute, String recordDescriptionAttribute) {
		this.alratro = alratro;
		this.dataSet = dataSet;
		this.recordKeyAttribute = recordKeyAttribute;
		this.recordDescriptionAttribute = recordDescriptionAttribute;
		this.translations = new ALRATROTranslations(entityClass, descriptionAttribute, context.getLanguage());
	}

	@Override
	public String getOrderByField() {
		return recordDescriptionAttribute;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		Session session = dataSet instanceof HibernateDataSet ? ((HibernateDataSet<T>) dataSet).getSession() : alratro.getSession();
		String translation = translations.translate(session, AbstractBeanAttributes.readPath(record, recordKeyAttribute));
		return translation != null ? translation
				: AbstractBeanAttributes.asString(AbstractBeanAttributes.readPath(record, recordDescriptionAttribute));
	}
}
