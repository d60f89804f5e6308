/* Stand-in for the DIF framework's stored document record, kept in the program's database (the framework itself is not available). */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * A document of the document repository.
 */
@Entity
@Table(name = "DIF_DOCUMENT_REPOSITORY")
public class RepositoryDocument extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_DIF_DOCUMENT_REPOSITORY")
	@SequenceGenerator(name = "SEQ_DIF_DOCUMENT_REPOSITORY", sequenceName = "SEQ_DIF_DOCUMENT_REPOSITORY", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@Column(name = "NAME")
	private String name;

	@Column(name = "FILE_NAME")
	private String fileName;

	@Column(name = "DESCRIPTION", length = 4000)
	private String description;

	@Column(name = "MIME_TYPE")
	private String mimeType;

	@Column(name = "CREATOR_ID")
	private String creatorID;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATION_DATE")
	private Date creationDate;

	@Lob
	@Column(name = "CONTENT")
	private byte[] content;

	public static HibernateDataSet<RepositoryDocument> getDataSetInstance() {
		return ALRATROFactory.dataSet(RepositoryDocument.class);
	}

	public Long getId() { return id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getMimeType() { return mimeType; }
	public void setMimeType(String mimeType) { this.mimeType = mimeType; }
	public String getCreatorID() { return creatorID; }
	public void setCreatorID(String creatorID) { this.creatorID = creatorID; }
	public Date getCreationDate() { return creationDate; }
	public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
	public byte[] getContent() { return content; }
	public void setContent(byte[] content) { this.content = content; }
}
