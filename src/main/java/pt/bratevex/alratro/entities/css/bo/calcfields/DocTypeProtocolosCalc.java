package pt.bratevex.alratro.entities.css.bo.calcfields;

import java.util.Map;

import pt.bratevex.alratro.model.data.alratro.ProtocolosIndividuo;
import pt.bratevex.dif.controller.interfaces.IDIFSession;

/**
 * Grid column with the type of the document that proves a person's protocol, as DocTypeCalc for a candidate's document.
 */
public class DocTypeProtocolosCalc extends DocTypeCalc {

	public DocTypeProtocolosCalc(Map<String, String> stageMessages, IDIFSession session) {
		super(stageMessages, session);
	}

	@Override
	protected String getIdDocumento(Object record) {
		Long idDocumento = ((ProtocolosIndividuo) record).getIdDocumentoProva();
		return idDocumento == null ? null : idDocumento.toString();
	}
}
