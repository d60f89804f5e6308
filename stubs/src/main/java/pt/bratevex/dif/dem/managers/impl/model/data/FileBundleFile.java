/* Stand-in for the DIF framework's file bundle file record, kept in the program's database (the framework itself is not available). */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * A file a file bundle asks for: its title and description.
 */
@Entity
@Table(name = "DIF_FILE_BUNDLE_FILE")
public class FileBundleFile extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "TITLE")
	private String title;

	@Column(name = "DESCRIPTION", length = 4000)
	private String description;

	public Long getId() { return id; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
}
