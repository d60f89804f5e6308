package pt.bratevex.alratro.entities.model;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cxa.TableMoedas;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A grid column showing an amount of each record as money: two decimals, Portuguese style, followed by its currency
 * (the description of the currency a second attribute names; the euro, the reference currency, when none is named).
 * Empty when the record has no amount.
 */
public class ValorMonetario extends AbstractCalcField {

	private final String valorField;
	private final String moedaField;

	public ValorMonetario(String valorField) {
		this(valorField, null);
	}

	public ValorMonetario(String valorField, String moedaField) {
		this.valorField = valorField;
		this.moedaField = moedaField;
	}

	@Override
	public String getOrderByField() {
		return valorField;
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		String valor = getAttributeAsString(record, valorField);
		if (valor == null || valor.trim().isEmpty())
			return "";
		DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(new Locale("pt", "PT")));
		return format.format(new BigDecimal(valor.trim())) + " " + moeda(record);
	}

	private String moeda(Object record) {
		String codeMoeda = moedaField == null ? null : getAttributeAsString(record, moedaField);
		if (codeMoeda == null || codeMoeda.trim().isEmpty())
			return "\u20ac";
		TableMoedas moeda = ALRATROFactory.dataSet(TableMoedas.class).get(codeMoeda.trim());
		return moeda == null || moeda.getDescMoeda() == null ? codeMoeda : moeda.getDescMoeda();
	}
}
