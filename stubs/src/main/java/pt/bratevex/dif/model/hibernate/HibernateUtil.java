/* Stand-in for the DIF framework's Hibernate helpers (the framework itself is not available). */
package pt.bratevex.dif.model.hibernate;

import java.sql.SQLException;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.exception.ConstraintViolationException;

import pt.bratevex.dif.model.utils.ErrorDescription;

public final class HibernateUtil {

	private HibernateUtil() {}

	/** The object itself, loaded from the database when it is a lazy proxy. */
	@SuppressWarnings("unchecked")
	public static <T> T getOrLazyLoad(T object) {
		return object == null ? null : (T) Hibernate.unproxy(object);
	}

	public static DIFSingleTransactionManager getTransactionManager(Session session) {
		return new DIFSingleTransactionManager(session);
	}

	/**
	 * A title and message for a failure of the database: the database's own message of the innermost SQL error, or the
	 * exception's message.
	 */
	public static ErrorDescription getMessage(Throwable exception, String language) {
		String title = "Erro";
		String message = exception == null ? null : exception.getMessage();
		for (Throwable t = exception; t != null; t = t.getCause()) {
			if (t instanceof ConstraintViolationException)
				title = "Erro de integridade";
			if (t instanceof SQLException && t.getMessage() != null)
				message = t.getMessage();
			if (t.getCause() == t)
				break;
		}
		return new ErrorDescription(title, message);
	}
}
