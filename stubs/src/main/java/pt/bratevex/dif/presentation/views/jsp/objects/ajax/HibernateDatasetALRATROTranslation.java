/* Stand-in for the DIF framework's ALRATRO translated Hibernate data sets (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.io.Serializable;
import java.util.Arrays;
import java.util.function.Supplier;

import org.hibernate.EmptyInterceptor;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.resource.jdbc.spi.PhysicalConnectionHandlingMode;
import org.hibernate.type.Type;

import pt.bratevex.dif.model.hibernate.HibernateDataSet;

/**
 * The data set of an entity whose records come with their description attribute translated into a language (kept
 * where there is no translation). The records are read in a session of their own, read only, so the translations are
 * never written back.
 */
public class HibernateDatasetALRATROTranslation<T> extends HibernateDataSet<T> {

	/** Puts the translations in place of the descriptions of the records as they are loaded. */
	private static class Translator extends EmptyInterceptor {

		private static final long serialVersionUID = 1L;

		private final Class<?> entityClass;

		private final String keyAttribute;

		private final String descriptionAttribute;

		private final ALRATROTranslations translations;

		private transient Session session;

		Translator(Class<?> entityClass, String keyAttribute, String descriptionAttribute, String language) {
			this.entityClass = entityClass;
			this.keyAttribute = keyAttribute;
			this.descriptionAttribute = descriptionAttribute;
			this.translations = new ALRATROTranslations(entityClass, descriptionAttribute, language);
		}

		@Override
		public boolean onLoad(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
			int description = Arrays.asList(propertyNames).indexOf(descriptionAttribute);
			if (!entityClass.isInstance(entity) || description < 0 || !translations.translates())
				return false;
			int key = Arrays.asList(propertyNames).indexOf(keyAttribute);
			String translation = translations.translate(session, key < 0 ? id : state[key]);
			if (translation == null)
				return false;
			state[description] = translation;
			return true;
		}
	}

	private static Supplier<Session> translatingSession(SessionFactory sessionFactory, Translator translator) {
		return () -> {
			if (translator.session == null) {
				translator.session = sessionFactory.withOptions().interceptor(translator)
						.connectionHandlingMode(PhysicalConnectionHandlingMode.DELAYED_ACQUISITION_AND_RELEASE_AFTER_STATEMENT)
						.openSession();
				translator.session.setDefaultReadOnly(true);
			}
			return translator.session;
		};
	}

	public HibernateDatasetALRATROTranslation(SessionFactory sessionFactory, Class<T> entityClass, String keyAttribute,
			String descriptionAttribute, String language) {
		super(entityClass, translatingSession(sessionFactory, new Translator(entityClass, keyAttribute, descriptionAttribute, language)));
	}
}
