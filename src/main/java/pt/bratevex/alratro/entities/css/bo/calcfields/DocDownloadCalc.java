/*
 * Renders one grid column cell for a DocCand record: a download link when the record has a
 * document id, and a greyed-out icon otherwise. Before it builds the link, it asks the document
 * repository to authorize that document for the session given at construction, so the listener URL
 * in the link can serve it. The repository is fetched lazily from the IoC registry, and the
 * tooltip text comes from the stage messages map.
 */
package pt.bratevex.alratro.entities.css.bo.calcfields;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.alratro.model.data.css.DocCand;

public class DocDownloadCalc extends AbstractCalcField {

	private final IDIFSession session;
	Map<String, String> stageMessages;
	private IDocumentRepositoryManager documentRepository;

	public DocDownloadCalc(Map<String, String> stageMessages, IDIFSession session) {
		this.stageMessages = stageMessages;
		this.session = session;
	}

	/**
	 * Asks the registry only on the first call and caches the result in the field, so later cells
	 * reuse the same manager.
	 */
	protected IDocumentRepositoryManager getDocumentRepository() {

		if (documentRepository == null) {
			documentRepository = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);

		}

		return documentRepository;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	protected IDIFSession getSession() {
		return session;
	}

	@Override
	public String getValue(Object record, String calcFieldId) {
		DocCand docCand = (DocCand) record;
		String result;

		if (docCand.getIdDocumento() != null) {
			// Authorization runs before the link is built; the id string is parsed as a long, so a
			// non-numeric id throws NumberFormatException and no cell is produced.
			getDocumentRepository().authorizeDocumentForCurrentSession(getSession(),
					Long.parseLong(docCand.getIdDocumento()));
			// For id "42" the URL is the listener document name followed by "?docID=42".
			String docURL = AbstractDIFTag.getHttpControllerConfig().getListenerDocName() + "?" + "docID" + "="
					+ docCand.getIdDocumento();
			// The link id is "doc" plus the document id (for example "doc42"), and its title is
			// the "downloadDocumento" message.
			result = TagLibUtils.getLink(docURL, "doc" + docCand.getIdDocumento(),
					"<img src=\"img/icon_loaditem_s.png\"/>", stageMessages.get("downloadDocumento"), "class=\"borderNone\"",
					"");

		} else {
			result = "<img src=\"img/icon_loaditem_sdisable.png\"/>";
		}

		return result;
	}
}
