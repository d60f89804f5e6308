/*
 * Builds a grid column's status text from a candidate prerequisite or a group association, showing
 * the status description plus the realization date when the status is apt.
 */
package pt.bratevex.alratro.entities.css.candidatura.prerequisitos.calcfields;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.config.CandidaturaConstantes;
import pt.bratevex.alratro.model.data.css.AssocPreReqGrupo;
import pt.bratevex.alratro.model.data.css.PreReqCand;
import pt.bratevex.alratro.model.data.css.TableStatusPr;

public class EstadoCalcField extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		// Sorting follows the status description, the same text getValue starts from.
		return PreReqCand.FK().tableStatusPr().DESCSTATUSPR();
	}

	@Override
	public String getValue(Object record, String calcFieldId) {
		
		String estado = "";
		try {
			if (record instanceof PreReqCand) {
			PreReqCand preReqCand = (PreReqCand) record;		
			TableStatusPr tableStatusPr = preReqCand.getTableStatusPr();
			estado = tableStatusPr.getDescStatusPr();
			// For example, an apt status dated 2020-03-01 gives the description followed by "
			// (realizado em: 2020-03-01)".
			if (tableStatusPr.getCodeStatusPr().equals(CandidaturaConstantes.PRE_REQUISITO_APTO) && preReqCand.getDateRealizacao() != null)
				estado += " (realizado em: "+preReqCand.getDateRealizacao().toString()+")";
			}  else {
		
                // Any other record type fails this cast and falls to the empty-string catch.
                AssocPreReqGrupo assocPreReqGrupo = (AssocPreReqGrupo) record;
                
                TableStatusPr tableStatusPr = null;
                PreReqCand preReqCand = null;
                if(assocPreReqGrupo.getTablePreRequisitos().getPreReqCands() != null) {
                	// Only the first linked candidate is read; an empty collection makes next()
                	// throw, giving an empty string.
                	preReqCand = (PreReqCand) assocPreReqGrupo.getTablePreRequisitos().getPreReqCands().iterator().next();
                	tableStatusPr = preReqCand.getTableStatusPr();
                }

                // With no candidate collection, estado stays empty.
                if(tableStatusPr != null)
                	estado = tableStatusPr.getDescStatusPr();
                
                if(tableStatusPr != null && tableStatusPr.getCodeStatusPr().equals(CandidaturaConstantes.PRE_REQUISITO_APTO) && preReqCand != null && preReqCand.getDateRealizacao() != null)
                    estado += " (realizado em: " +preReqCand.getDateRealizacao().toString()+")";
   

            }

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return estado;
	}
}
