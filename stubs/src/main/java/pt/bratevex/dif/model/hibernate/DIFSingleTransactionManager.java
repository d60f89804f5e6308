/* Stand-in for the DIF framework's Hibernate helpers (the framework itself is not available). */
package pt.bratevex.dif.model.hibernate;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Makes sure work runs in a transaction of the session. If the session already had one open, that transaction belongs
 * to whoever opened it: commit and rollback here leave it alone. Otherwise this manager opened it and ends it.
 */
public class DIFSingleTransactionManager {

	private final Transaction own;

	DIFSingleTransactionManager(Session session) {
		this.own = session.getTransaction().isActive() ? null : session.beginTransaction();
	}

	public void commit() {
		if (own != null && own.isActive())
			own.commit();
	}

	public void rollback() {
		if (own != null && own.isActive())
			own.rollback();
	}
}
