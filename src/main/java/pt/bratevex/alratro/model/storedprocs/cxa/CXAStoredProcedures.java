package pt.bratevex.alratro.model.storedprocs.cxa;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.hibernate.Session;

/**
 * The current accounts (CXA) procedures of the ALRATRO database.
 */
public class CXAStoredProcedures {

	/**
	 * The entity number under which the financial institution issues payment references (IFINANCEIRA.NR_ENTIDADE);
	 * null when the institution has none.
	 */
	public static String getCXANumberEntidade(Session session, final Long idIfinanceira) {
		return session.doReturningWork(connection -> {
			try (PreparedStatement statement = connection.prepareStatement("select NR_ENTIDADE from IFINANCEIRA where ID_IFINANCEIRA = ?")) {
				statement.setObject(1, idIfinanceira);
				try (ResultSet row = statement.executeQuery()) {
					return row.next() ? row.getString(1) : null;
				}
			}
		});
	}
}
