package pt.bratevex.alratro.entities.css.bo.calcfields;

import java.util.Map;

import pt.bratevex.alratro.model.data.css.DocCand;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

/**
 * Grid column with the type of a candidate's delivered document (its file's extension, e.g. PDF, else its mime type),
 * for the documents the session may download; "-" where there is none.
 */
public class DocTypeCalc extends AbstractCalcField {

	private final IDIFSession session;

	public DocTypeCalc(Map<String, String> stageMessages, IDIFSession session) {
		this.session = session;
	}

	/** The repository id of the record's document, or null. */
	protected String getIdDocumento(Object record) {
		return ((DocCand) record).getIdDocumento();
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		String idDocumento = getIdDocumento(record);
		IDocumentRepositoryManager repository = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
		try {
			Long id = idDocumento == null ? null : Long.valueOf(idDocumento);
			DocumentRepositoryEntry document = id == null || !repository.isDocumentAuthorized(session, id) ? null : repository.getDocument(id);
			if (document != null) {
				String name = document.getFileName() == null ? "" : document.getFileName();
				return name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toUpperCase() : document.getMimeType();
			}
		} catch (NumberFormatException | DocumentRepositoryException e) {
			// no document to describe
		}
		return "-";
	}
}
