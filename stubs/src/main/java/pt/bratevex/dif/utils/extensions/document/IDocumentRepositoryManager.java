/* Stand-in for the DIF framework's document repository contract (the framework itself is not available). */
package pt.bratevex.dif.utils.extensions.document;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.interfaces.IDIFSession;

/**
 * Keeps documents by id. A session may download only the documents authorized for it.
 */
public interface IDocumentRepositoryManager {

	/** Keeps the document (a new one, or a new version of the entry's id) and authorizes it for the context's session. */
	DocumentRepositoryEntry addDocument(DocumentRepositoryEntry document, IDIFContext context) throws DocumentRepositoryException;

	/** As {@link #addDocument(DocumentRepositoryEntry, IDIFContext)}; with validate, refuses a document without name or contents. */
	DocumentRepositoryEntry addDocument(DocumentRepositoryEntry document, IDIFContext context, boolean validate)
			throws DocumentRepositoryException;

	/** The document with that id, or null. */
	DocumentRepositoryEntry getDocument(Long id) throws DocumentRepositoryException;

	void deleteDocument(Long id) throws DocumentRepositoryException;

	void authorizeDocumentForCurrentSession(IDIFSession session, Long id);

	boolean isDocumentAuthorized(IDIFSession session, Long id);
}
