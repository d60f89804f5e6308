/* Stand-in for the ALRATRO database's PL/SQL package MANU_CXA (the database server is not available). */
package pt.bratevex.model.database;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

/**
 * Functions of the accounts schema over the items of the current accounts (ITEMSCC) and their payments.
 */
public final class ManuCxa {

	private ManuCxa() {}

	private static BigDecimal number(Object value) {
		return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
	}

	/** The amount in the reference currency, at the currency's rate (TBMOEDAS.TAXA_CAMBIO; 1 when it has none). */
	public static BigDecimal converteMoedaRef(Connection c, BigDecimal valor, Long codeMoeda, Date data) throws SQLException {
		if (valor == null)
			return null;
		Object rate = DatabaseFunctions.value(c, "select TAXA_CAMBIO from TBMOEDAS where CD_MOEDA = ?", codeMoeda);
		return rate == null ? valor : valor.multiply(number(rate));
	}

	/** What was paid of an item, in the reference currency. */
	public static BigDecimal valorPagoRef(Connection c, Long numberConta, Long itemConta) throws SQLException {
		return number(DatabaseFunctions.value(c, "select sum(VL_PAGO) from ITEMSCC_PAGAMENTOS where NR_CONTA = ? and ITEM_CONTA = ?",
				numberConta, itemConta));
	}

	/** 'S' when some of the item is still to pay. */
	public static String itemDivida(Connection c, Long numberConta, Long itemConta) throws SQLException {
		Object total = DatabaseFunctions.value(c, "select MANU_CXA.CONVERTE_MOEDA_REF(VL_TOTAL, CD_MOEDA, DT_AUTOMATICA)"
				+ " from ITEMSCC where NR_CONTA = ? and ITEM_CONTA = ?", numberConta, itemConta);
		return number(total).compareTo(valorPagoRef(c, numberConta, itemConta)) > 0 ? "S" : "N";
	}

	/** The name of an item type (TBTIPOS_ITEMCC), or the code itself. */
	public static String tipoItemcc(Connection c, String codeTipoItem) throws SQLException {
		String description = DatabaseFunctions.text(c, "select DS_TIPO_ITEM from TBTIPOS_ITEMCC where CD_TIPO_ITEM = ?",
				codeTipoItem);
		return description == null ? codeTipoItem : description;
	}

	/** Whether an item was invoiced, in words. */
	public static String devolveDsItemFacturado(String itemFacturado) {
		return "S".equalsIgnoreCase(itemFacturado) ? "Faturado" : "Não faturado";
	}
}
