/* Stand-in for the ALRATRO database's PL/SQL package MANU_CSE (the database server is not available). */
package pt.bratevex.model.database;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Functions of the academic schema: descriptions by code.
 */
public final class ManuCse {

	private ManuCse() {}

	public static String devolveDsDiscip(Connection c, Long codeDiscip) throws SQLException {
		return DatabaseFunctions.text(c, "select DS_DISCIP from TBDISCIP where CD_DISCIP = ?", codeDiscip);
	}

	public static String devolveDsTbgrausCurso(Connection c, Long codeGrau) throws SQLException {
		return DatabaseFunctions.text(c, "select DS_GRAU from TBGRAUS_CURSO where CD_GRAU = ?", codeGrau);
	}

	/** The name of a kind of degree (TBTIPO_GRAU), or the code itself when it has none. */
	public static String devolveTipoGrau(Connection c, String tipoGrau) throws SQLException {
		String description = DatabaseFunctions.text(c, "select DS_TIPO_GRAU from TBTIPO_GRAU where TIPO_GRAU = ?", tipoGrau);
		return description == null ? tipoGrau : description;
	}
}
