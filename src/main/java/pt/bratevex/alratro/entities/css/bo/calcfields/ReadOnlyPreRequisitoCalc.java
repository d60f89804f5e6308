/*
 * Grid calculated field that decides, for each PreReqCand row, whether its prerequisite data is
 * read-only, returning the text "true" or "false", and sorts by the candidate situation's EDITAVEL
 * column.
 */
package pt.bratevex.alratro.entities.css.bo.calcfields;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.model.data.css.PreReqCand;

public class ReadOnlyPreRequisitoCalc extends AbstractCalcField {

	private Boolean		juriPodeAlterarDados;

	public ReadOnlyPreRequisitoCalc(Boolean juriPodeAlterarDados) {
		this.juriPodeAlterarDados = juriPodeAlterarDados;
	}

	@Override
	public String getOrderByField() {
		return PreReqCand.FK().candidatos().tableSituacao().EDITAVEL();
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		PreReqCand regCand = (PreReqCand) record;
		// The row is editable ("false") only when the jury permission given at construction is
		// true and the situation is flagged "S"; any other flag keeps it read-only.
		if(juriPodeAlterarDados && regCand.getCandidatos().getTableSituacao().getEditavel().equals("S")) {
			return "false";
		}
		return "true";
	}

}
