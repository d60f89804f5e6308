package pt.bratevex.alratro.model.storedprocs;

/**
 * The ALRATRO database's common procedures that the applications call.
 */
public class ALRATROStoredProcedures {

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
		if (codePaisFiscal != null && codePaisFiscal != 1L)
			return true;
		if (!contribuinte.matches("\\d{9}"))
			return false;
		int sum = 0;
		for (int i = 0; i < 8; i++)
			sum += (contribuinte.charAt(i) - '0') * (9 - i);
		int check = 11 - sum % 11;
		return (check >= 10 ? 0 : check) == contribuinte.charAt(8) - '0';
	}
}
