/*
 * Turns a candidate prerequisite record into the text "false" (editable) only when its status code
 * is the to-be-done constant and its prerequisite's tema is "S", ignoring case; otherwise "true".
 */
package pt.bratevex.alratro.entities.css.candidatura.prerequisitos.calcfields;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.config.CandidaturaConstantes;
import pt.bratevex.alratro.model.data.css.PreReqCand;

public class EditarPreRequisitoCalcField extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldId) {
		
		Boolean readonly = true;
		try {
			
			PreReqCand preReqCand = (PreReqCand) record;		
			if(CandidaturaConstantes.PRE_REQUISITO_POR_REALIZAR.equals(preReqCand.getTableStatusPr().getCodeStatusPr()) && 
					"S".equalsIgnoreCase(preReqCand.getTablePreRequisitos().getTema())) {
				readonly = false;
			}
			

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a missing status or a non-PreReqCand record, yields an empty
			// string instead.
			return "";
		}
		return readonly.toString();	
	}
}
