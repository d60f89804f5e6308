/* Stand-in for the ALRATRO database's PL/SQL package MANU_ALRATRO (the database server is not available). */
package pt.bratevex.model.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Translations of table texts.
 */
public final class ManuAlratro {

	private ManuAlratro() {}

	/**
	 * The text of a column of the row with the given key, in the language: the translation kept in TRADUCOES when there
	 * is one, else the column's own text. The table is named as in the ALRATRO (schema and T_ table name); here it is
	 * the table of the same name without the T_ prefix. Keys are given in the order of the table's primary key.
	 */
	public static String devolveTraducao(Connection c, String schema, String table, String column, String language,
			String key1, String key2, String key3, String key4, String key5) throws SQLException {
		String translated = DatabaseFunctions.text(c, "select TRADUCAO from TRADUCOES where ESQUEMA = ? and TABELA = ?"
				+ " and COLUNA = ? and IDIOMA = ? and CHAVE1 = ? and nvl(CHAVE2, '-') = nvl(cast(? as varchar), '-')"
				+ " and nvl(CHAVE3, '-') = nvl(cast(? as varchar), '-') and nvl(CHAVE4, '-') = nvl(cast(? as varchar), '-')"
				+ " and nvl(CHAVE5, '-') = nvl(cast(? as varchar), '-')", upper(schema), upper(table), upper(column),
				upper(language), key1, key2, key3, key4, key5);
		if (translated != null)
			return translated;
		String name = upper(table).startsWith("T_") ? upper(table).substring(2) : upper(table);
		if (!name.matches("[A-Z0-9_]+") || !upper(column).matches("[A-Z0-9_]+"))
			throw new SQLException("Bad table or column name: " + table + "." + column);
		TreeMap<Short, String> keyColumns = new TreeMap<Short, String>();
		try (ResultSet rs = c.getMetaData().getPrimaryKeys(null, "PUBLIC", name)) {
			while (rs.next())
				keyColumns.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
		}
		String[] keys = {key1, key2, key3, key4, key5};
		StringBuilder sql = new StringBuilder("select " + upper(column) + " from " + name + " where 1 = 1");
		List<Object> values = new ArrayList<Object>();
		int i = 0;
		for (String keyColumn : keyColumns.values()) {
			if (i >= keys.length)
				break;
			sql.append(" and cast(").append(keyColumn).append(" as varchar) = ?");
			values.add(keys[i++]);
		}
		return keyColumns.isEmpty() ? null : DatabaseFunctions.text(c, sql.toString(), values.toArray());
	}

	private static String upper(String text) {
		return text == null ? null : text.toUpperCase();
	}
}
