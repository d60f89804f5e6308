package pt.bratevex.alratro.model.storedprocs;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Session;
import org.hibernate.engine.spi.SessionImplementor;

/**
 * The ALRATRO database's common procedures that the applications call.
 */
public class ALRATROStoredProcedures {

	/** Portugal in TBNACIONA (countries and nationalities). */
	public static final Long PAIS_PORTUGAL = 1L;

	/**
	 * The description of a school year: its code "yyyyYY" (e.g. 202324) as "yyyy/yyyy" (2023/2024); any other code as
	 * it is.
	 */
	public static String getAnoLectivoDescription(String codeLectivo) {
		if (codeLectivo == null || !codeLectivo.matches("\\d{6}"))
			return codeLectivo;
		int first = Integer.parseInt(codeLectivo.substring(0, 4));
		return first + "/" + (first + 1);
	}

	/**
	 * Whether the tax number is valid for its country: for Portugal (TBNACIONA code 1, or no country given) nine
	 * digits whose last is the modulo 11 check digit of the first eight; for any other country any non-blank number.
	 */
	public static boolean validateContribuinte(String contribuinte, Long codePaisFiscal) {
		if (contribuinte == null || contribuinte.trim().isEmpty())
			return false;
		if (codePaisFiscal != null && !PAIS_PORTUGAL.equals(codePaisFiscal))
			return true;
		if (!contribuinte.matches("\\d{9}"))
			return false;
		int sum = 0;
		for (int i = 0; i < 8; i++)
			sum += (contribuinte.charAt(i) - '0') * (9 - i);
		int check = 11 - sum % 11;
		return (check >= 10 ? 0 : check) == contribuinte.charAt(8) - '0';
	}

	/**
	 * The person (ID_INDIVIDUO) the ALRATRO already holds with the identity document (type and number) and, when
	 * given, the name and birth date; null when there is none.
	 */
	public static Long obtemCandidato(Session session, String nome, Date dataNascimento, Long codeTipoId, String identificacao) throws SQLException {
		String sql = "select min(ID_INDIVIDUO) from INDIVIDUO where CD_TIPO_ID = ? and IDENTIFICACAO = ?" + (nome == null ? "" : " and upper(NOME) = upper(?)")
				+ (dataNascimento == null ? "" : " and trunc(DT_NASCIMENTO) = ?");
		return ((SessionImplementor) session).doReturningWork(connection -> {
			try (PreparedStatement statement = connection.prepareStatement(sql)) {
				int parameter = 1;
				statement.setObject(parameter++, codeTipoId);
				statement.setString(parameter++, identificacao);
				if (nome != null)
					statement.setString(parameter++, nome);
				if (dataNascimento != null)
					statement.setDate(parameter++, new java.sql.Date(dataNascimento.getTime()));
				try (ResultSet result = statement.executeQuery()) {
					long id = result.next() ? result.getLong(1) : 0;
					return result.wasNull() || id == 0 ? null : id;
				}
			}
		});
	}

	/**
	 * As {@link #validateContribuinte(String, Long)}, where a blank number is valid unless the number is required.
	 */
	public static boolean validateContribuinte(String contribuinte, Long codePaisFiscal, boolean obrigatorio) {
		if (contribuinte == null || contribuinte.trim().isEmpty())
			return !obrigatorio;
		return validateContribuinte(contribuinte, codePaisFiscal);
	}

	/**
	 * The message for the user in the text of a database error: the text of the first error that the database's own
	 * code raised (ORA-20000 to ORA-20999), up to its line's end; the whole text when there is none.
	 */
	public static String getErrorMessageFromSQL(String message) {
		if (message == null)
			return null;
		Matcher raised = Pattern.compile("ORA-20\\d{3}: *([^\\r\\n]*)").matcher(message);
		return raised.find() ? raised.group(1).trim() : message;
	}
}
