package pt.bratevex.alratro.entities.css.bo.calcfields;

import java.util.Map;

import pt.bratevex.alratro.model.data.alratro.ProtocolosIndividuo;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;

/**
 * Grid column with the download link of the document that proves a person's protocol (authorized for the session), or a
 * greyed-out icon when the protocol has none.
 */
public class DocProtocoloCalcField extends DocDownloadCalc {

	public DocProtocoloCalcField(Map<String, String> stageMessages, IDIFSession session) {
		super(stageMessages, session);
	}

	@Override
	public String getValue(Object record, String calcFieldId) {
		Long idDocumento = ((ProtocolosIndividuo) record).getIdDocumentoProva();
		if (idDocumento == null)
			return "<img src=\"img/icon_loaditem_sdisable.png\"/>";
		getDocumentRepository().authorizeDocumentForCurrentSession(getSession(), idDocumento);
		return TagLibUtils.getLink(AbstractDIFTag.getHttpControllerConfig().getListenerDocName() + "?docID=" + idDocumento, "docProtocolo" + idDocumento,
				"<img src=\"img/icon_loaditem_s.png\"/>", stageMessages.get("downloadDocumento"), "class=\"borderNone\"", "");
	}
}
