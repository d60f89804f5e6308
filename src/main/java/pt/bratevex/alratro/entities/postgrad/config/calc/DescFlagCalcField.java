package pt.bratevex.alratro.entities.postgrad.config.calc;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * A grid column of countries (TableNaciona): the country's flag, by its ISO code, before its name (the nationality
 * where the country has no name).
 */
public class DescFlagCalcField extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		return "descPais";
	}

	@Override
	public String getValue(Object record, String calcFieldID) throws ConfigurationException {
		String iso = getAttributeAsString(record, "iso");
		String nome = StringUtils.nvl(getAttributeAsString(record, "descPais"), getAttributeAsString(record, "descNaciona"));
		String flag = StringUtils.isBlank(iso) ? "" : "<img class=\"flag\" src=\"img/flags/" + iso.trim().toLowerCase() + ".png\" alt=\"" + iso.trim() + "\"/> ";
		return flag + StringUtils.nvl(nome, "");
	}
}
