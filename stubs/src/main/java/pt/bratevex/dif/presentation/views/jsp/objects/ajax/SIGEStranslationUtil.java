/* Stand-in for the DIF framework's ALRATRO translation helper (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import org.hibernate.Session;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

/**
 * Translations of single records' descriptions.
 */
public final class SIGEStranslationUtil {

	private SIGEStranslationUtil() {}

	/**
	 * The description of the entity record with the key, translated into the language; where there is no translation
	 * the stored description given, or else the one the data set holds. The translations are read in the session of
	 * the data set (or ALRATRO's).
	 */
	public static <T> String getRecordALRATROTranslation(IDataSet<T> dataSet, ISIGESInstance alratro, Class<T> entityClass,
			String keyAttribute, String descriptionAttribute, String language, String key, String storedDescription) {
		Session session = dataSet instanceof HibernateDataSet ? ((HibernateDataSet<T>) dataSet).getSession() : alratro.getSession();
		String translation = new ALRATROTranslations(entityClass, descriptionAttribute, language).translate(session, key);
		if (translation != null || storedDescription != null || key == null)
			return translation != null ? translation : storedDescription;
		try {
			T record = dataSet.query().equals(keyAttribute, key).singleValue();
			return record == null ? null : AbstractBeanAttributes.asString(AbstractBeanAttributes.readPath(record, descriptionAttribute));
		} catch (DataSetException e) {
			// as its callers use it, no checked exception: a failed read is an illegal state of the data set
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
