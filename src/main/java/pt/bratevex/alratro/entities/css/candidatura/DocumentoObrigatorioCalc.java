/*
 * Grid calculated field that marks each candidate document row as mandatory or not, returning the
 * localized yes or no text from the supplied message map; it offers no sort field.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.model.data.css.DocCand;

public class DocumentoObrigatorioCalc extends AbstractCalcField {

	List<String>	documentosObrigatorios	= null;
	
	Map<String, String>	messages;

	public DocumentoObrigatorioCalc(List<String> documentosObrigatorios, Map<String, String> messages) {
		this.documentosObrigatorios = documentosObrigatorios;
		this.messages = messages;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldId) {
		DocCand documentoCandidato = (DocCand) record;
		
		// Matching is by text: a document code of 12 is looked up as "12", so the list must hold
		// codes in that string form. A missing sim or nao message yields null.
		if (documentosObrigatorios.contains(documentoCandidato.getId().getCodeDocumento().toString())) {
			return messages.get("sim");
		} else {
			return messages.get("nao");
		}
		
	}

}
