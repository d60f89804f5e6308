/* Stand-in for the DIF framework's SQL data sets (the framework itself is not available). */
package pt.bratevex.dif.model.sql;

/** The database language the given SQL is written in. */
public enum SQLDialect {
	ORACLE
}
