/* Stand-in for the DIF framework's file bundle instance file record, kept in the program's database (the framework itself is not available). */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * A file of a file bundle instance: which of the bundle's files it is and, once uploaded, its document in the
 * document repository.
 */
@Entity
@Table(name = "DIF_FILE_BUNDLE_INSTANCE_FILE")
public class FileBundleInstanceFile extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "FILE_BUNDLE_INSTANCE_ID")
	private Long fileBundleInstanceId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "FILE_BUNDLE_FILE_ID")
	private FileBundleFile fileBundleFile;

	@Column(name = "DOCUMENT_ID")
	private Long documentId;

	public static HibernateDataSet<FileBundleInstanceFile> getDataSetInstance() {
		return ALRATROFactory.dataSet(FileBundleInstanceFile.class);
	}

	public Long getId() { return id; }
	public Long getFileBundleInstanceId() { return fileBundleInstanceId; }
	public FileBundleFile getFileBundleFile() { return fileBundleFile; }
	public Long getDocumentId() { return documentId; }
}
