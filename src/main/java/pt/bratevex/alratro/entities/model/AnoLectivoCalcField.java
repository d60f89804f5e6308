package pt.bratevex.alratro.entities.model;

import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

/**
 * Grid column with the description of the school year whose code the attribute holds (e.g. 202324 as 2023/2024).
 */
public class AnoLectivoCalcField extends AbstractCalcField {

	private final String attributeName;

	public AnoLectivoCalcField(String attributeName) {
		this.attributeName = attributeName;
	}

	@Override
	public String getOrderByField() {
		return attributeName;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		return ALRATROStoredProcedures.getAnoLectivoDescription(getAttributeAsString(record, attributeName));
	}
}
