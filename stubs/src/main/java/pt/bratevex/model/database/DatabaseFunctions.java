/* Stand-in for the ALRATRO database's own PL/SQL packages (the database server is not available): shared helpers. */
package pt.bratevex.model.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The functions are H2 aliases (see cssnet-schema.sql); H2 hands them the calling connection first.
 */
final class DatabaseFunctions {

	private DatabaseFunctions() {}

	/** The first column of the first row of the query, or null. */
	static Object value(Connection connection, String sql, Object... parameters) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++)
				statement.setObject(i + 1, parameters[i]);
			try (ResultSet rs = statement.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	static String text(Connection connection, String sql, Object... parameters) throws SQLException {
		Object value = value(connection, sql, parameters);
		return value == null ? null : value.toString();
	}
}
