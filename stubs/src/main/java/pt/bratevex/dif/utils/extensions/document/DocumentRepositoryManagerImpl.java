/* Stand-in for the DIF framework's document repository, keeping the documents in the program's database (the framework itself is not available). */
package pt.bratevex.dif.utils.extensions.document;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dem.managers.impl.model.data.RepositoryDocument;

/**
 * The documents live in the table of {@link RepositoryDocument}; the ids authorized for a session are kept among the
 * session's attributes. The host registers one instance for {@link IDocumentRepositoryManager}.
 */
public class DocumentRepositoryManagerImpl implements IDocumentRepositoryManager {

	static final String AUTHORIZED_DOCUMENTS = "_authorizedDocuments";

	public DocumentRepositoryEntry addDocument(DocumentRepositoryEntry document, IDIFContext context) throws DocumentRepositoryException {
		return addDocument(document, context, false);
	}

	public DocumentRepositoryEntry addDocument(DocumentRepositoryEntry document, IDIFContext context, boolean validate)
			throws DocumentRepositoryException {
		if (document == null)
			throw new DocumentRepositoryException("No document");
		if (validate && (document.getBytes() == null || document.getBytes().length == 0))
			throw new DocumentRepositoryException("The document is empty");
		if (validate && (document.getFileName() == null || document.getFileName().trim().isEmpty()))
			throw new DocumentRepositoryException("The document has no file name");
		try {
			RepositoryDocument record = document.getId() == null ? null : RepositoryDocument.getDataSetInstance().get(document.getId());
			if (record == null)
				record = new RepositoryDocument();
			record.setName(document.getName() == null ? document.getFileName() : document.getName());
			record.setFileName(document.getFileName());
			record.setDescription(document.getDescription());
			record.setMimeType(document.getMimeType());
			if (document.getCreatorID() == null && context != null)
				document.setCreatorID(context.getUserID());
			record.setCreatorID(document.getCreatorID());
			if (document.getCreationDate() == null)
				document.setCreationDate(new Date());
			record.setCreationDate(document.getCreationDate());
			record.setContent(document.getBytes());
			record = record.getId() == null ? RepositoryDocument.getDataSetInstance().insert(record)
					: RepositoryDocument.getDataSetInstance().update(record);
			document.setId(record.getId());
		} catch (RuntimeException e) {
			throw new DocumentRepositoryException("Cannot keep the document: " + e.getMessage(), e);
		}
		if (context != null)
			authorizeDocumentForCurrentSession(context.getSession(), document.getId());
		return document;
	}

	public DocumentRepositoryEntry getDocument(Long id) throws DocumentRepositoryException {
		try {
			RepositoryDocument record = id == null ? null : RepositoryDocument.getDataSetInstance().get(id);
			if (record == null)
				return null;
			DocumentRepositoryEntry document = new DocumentRepositoryEntry();
			document.setId(record.getId());
			document.setName(record.getName());
			document.setFileName(record.getFileName());
			document.setDescription(record.getDescription());
			document.setMimeType(record.getMimeType());
			document.setCreatorID(record.getCreatorID());
			document.setCreationDate(record.getCreationDate());
			document.setBytes(record.getContent());
			return document;
		} catch (RuntimeException e) {
			throw new DocumentRepositoryException("Cannot read document " + id + ": " + e.getMessage(), e);
		}
	}

	public void deleteDocument(Long id) throws DocumentRepositoryException {
		try {
			RepositoryDocument record = id == null ? null : RepositoryDocument.getDataSetInstance().get(id);
			if (record != null)
				RepositoryDocument.getDataSetInstance().delete(record);
		} catch (RuntimeException e) {
			throw new DocumentRepositoryException("Cannot delete document " + id + ": " + e.getMessage(), e);
		}
	}

	public void authorizeDocumentForCurrentSession(IDIFSession session, Long id) {
		if (session != null && id != null)
			authorized(session).add(id);
	}

	public boolean isDocumentAuthorized(IDIFSession session, Long id) {
		return session != null && id != null && authorized(session).contains(id);
	}

	@SuppressWarnings("unchecked")
	private static synchronized Set<Long> authorized(IDIFSession session) {
		Set<Long> ids = (Set<Long>) session.getAttribute(AUTHORIZED_DOCUMENTS);
		if (ids == null) {
			ids = java.util.Collections.synchronizedSet(new HashSet<Long>());
			session.addAttribute(AUTHORIZED_DOCUMENTS, ids);
		}
		return ids;
	}
}
