/* Stand-in for the DIF framework's ALRATRO translation helpers (the framework itself is not available). */
package pt.bratevex.dif.presentation.views.jsp.objects.ajax;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.persister.entity.EntityPersister;

/**
 * Looks up the translation of a description of a record in the database's translations
 * (MANU_ALRATRO.DEVOLVE_TRADUCAO(module, table, column, language, key...)). The module is the entity's package
 * (css, alratro...), the table and column those the entity's description attribute is mapped to. Portuguese is the
 * language the descriptions are stored in: it has no translations.
 */
final class ALRATROTranslations {

	private static final String SQL = "select MANU_ALRATRO.DEVOLVE_TRADUCAO(?, ?, ?, ?, ?, null, null, null, null) from dual";

	private final Class<?> entityClass;

	private final String descriptionAttribute;

	private final String language;

	private String[] target;

	ALRATROTranslations(Class<?> entityClass, String descriptionAttribute, String language) {
		this.entityClass = entityClass;
		this.descriptionAttribute = descriptionAttribute;
		this.language = language == null ? null : language.toUpperCase();
	}

	/** Whether the language has translations. */
	boolean translates() {
		return language != null && !"PT".equals(language);
	}

	/** Module, table and column of the description, from the entity's mapping. */
	private String[] target(Session session) {
		if (target == null) {
			EntityPersister persister = RecordAccess.persister(session, entityClass);
			String table = ((AbstractEntityPersister) persister).getTableName().toUpperCase();
			table = table.substring(table.lastIndexOf('.') + 1);
			String packageName = entityClass.getPackage().getName();
			target = new String[] {packageName.substring(packageName.lastIndexOf('.') + 1).toUpperCase(),
					table.startsWith("T_") ? table : "T_" + table,
					((AbstractEntityPersister) persister).getPropertyColumnNames(descriptionAttribute)[0].toUpperCase()};
		}
		return target;
	}

	/** The translation of the description of the record with the key, or null where there is none. */
	String translate(Session session, Object key) {
		if (!translates() || key == null)
			return null;
		try {
			String[] names = target(session);
			return session.doReturningWork(connection -> {
				try (PreparedStatement statement = connection.prepareStatement(SQL)) {
					statement.setString(1, names[0]);
					statement.setString(2, names[1]);
					statement.setString(3, names[2]);
					statement.setString(4, language);
					statement.setString(5, key.toString());
					try (ResultSet result = statement.executeQuery()) {
						return result.next() ? result.getString(1) : null;
					}
				} catch (SQLException e) {
					// no translations in this database: the stored description is kept
					return null;
				}
			});
		} catch (HibernateException | IllegalArgumentException e) {
			return null;
		}
	}
}
