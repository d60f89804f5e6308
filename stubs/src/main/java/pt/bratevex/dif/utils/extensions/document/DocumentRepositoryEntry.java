/* Stand-in for the DIF framework's document repository entry (the framework itself is not available). */
package pt.bratevex.dif.utils.extensions.document;

import java.io.Serializable;
import java.util.Date;

/**
 * A document: its contents and what describes it. It has an id once the repository keeps it. An entry that a form
 * sends back to remove its document is marked delete requested.
 */
public class DocumentRepositoryEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String fileName;
	private String description;
	private String mimeType;
	private String creatorID;
	private Date creationDate;
	private byte[] bytes;
	private boolean deleteRequested;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	/** The MIME type, or for an uploaded file its name's extension. */
	public String getMimeType() { return mimeType; }
	public void setMimeType(String mimeType) { this.mimeType = mimeType; }
	public String getCreatorID() { return creatorID; }
	public void setCreatorID(String creatorID) { this.creatorID = creatorID; }
	public Date getCreationDate() { return creationDate; }
	public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
	public byte[] getBytes() { return bytes; }
	public void setBytes(byte[] bytes) { this.bytes = bytes; }
	public boolean isDeleteRequested() { return deleteRequested; }
	public void setDeleteRequested(boolean deleteRequested) { this.deleteRequested = deleteRequested; }
}
