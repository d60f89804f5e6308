/* Stand-in for the DIF framework's document parameter type (the framework itself is not available). */
package pt.bratevex.dif.dem.objects.parameters.types;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.objects.parameters.ParameterDefinition;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

/**
 * A parameter whose value is a document. The request carries either the entry of an uploaded file or the id of a
 * document of the repository; "&lt;id&gt;_delete" = true asks to remove that document.
 */
public class DocumentParameter extends ParameterDefinition {

	public static final String DELETE_SUFFIX = "_delete";

	public DocumentParameter(String id) {
		super(id);
	}

	public String getFormLinked() {
		return getLinkToForm();
	}

	public void setFormLinked(String formLinked) {
		setLinkToForm(formLinked);
	}

	/** The document the request gives for this parameter, or null. */
	public Object getValue(IDIFContext context) throws DocumentRepositoryException {
		Object raw = context.getRequest().getParameter(getId());
		DocumentRepositoryEntry entry = null;
		if (raw instanceof DocumentRepositoryEntry)
			entry = (DocumentRepositoryEntry) raw;
		else if (raw != null && !raw.toString().trim().isEmpty()) {
			try {
				entry = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class)
						.getDocument(Long.valueOf(raw.toString().trim()));
			} catch (NumberFormatException e) {
				throw new DocumentRepositoryException("Not a document id: " + raw, e);
			}
		}
		if (entry != null && "true".equalsIgnoreCase(String.valueOf(context.getRequest().getParameter(getId() + DELETE_SUFFIX))))
			entry.setDeleteRequested(true);
		return entry;
	}
}
