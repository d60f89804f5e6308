/* Stand-in for the ALRATRO database's PL/SQL package CALC (the database server is not available). */
package pt.bratevex.model.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

/**
 * General formatting functions.
 */
public final class Calc {

	private static final String[] MESES = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto",
			"Setembro", "Outubro", "Novembro", "Dezembro"};

	private static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August",
			"September", "October", "November", "December"};

	private Calc() {}

	/**
	 * The date in words, following the mask: [D] day, [MES] month name, [A] year, other text as it is. With the
	 * upper case flag 'S' the result is in capitals. Language 'PT' (else English month names).
	 */
	public static String dataExtenso(Date date, String maiusculas, String language, String mask) {
		if (date == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		String month = ("EN".equalsIgnoreCase(language) ? MONTHS : MESES)[c.get(Calendar.MONTH)];
		String result = (mask == null ? "[D] [MES] [A]" : mask).replace("[D]", String.valueOf(c.get(Calendar.DAY_OF_MONTH)))
				.replace("[MES]", month).replace("[A]", String.valueOf(c.get(Calendar.YEAR)));
		return "S".equalsIgnoreCase(maiusculas) ? result.toUpperCase() : result;
	}

	/** A school year code such as 202324 written as 2023/2024 (other codes as they are). */
	public static String lectFormatado(String codeLectivo) {
		if (codeLectivo == null || !codeLectivo.matches("\\d{6}"))
			return codeLectivo;
		int first = Integer.parseInt(codeLectivo.substring(0, 4));
		return first + "/" + (first + 1);
	}

	public static String devolveDsInstituic(Connection c, Long codeInstituic) throws SQLException {
		return DatabaseFunctions.text(c, "select DS_INSTITUIC from TBINSTITUIC where CD_INSTITUIC = ?", codeInstituic);
	}

	public static String simnao(String value) {
		if (value == null)
			return null;
		return "S".equalsIgnoreCase(value.trim()) ? "Sim" : "N".equalsIgnoreCase(value.trim()) ? "Não" : value;
	}

	/** The name of a period (duration) code, from TBDURACAO, or the code itself. */
	public static String devolveDsPeriodo(Connection c, String codeDuracao) throws SQLException {
		String description = DatabaseFunctions.text(c, "select DS_DURACAO from TBDURACAO where CD_DURACAO = ?", codeDuracao);
		return description == null ? codeDuracao : description;
	}
}
