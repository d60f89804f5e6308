/*
 * Maps DOC_ENTREGAR rows keyed by the contigente and documento pair in DocEntregarId, with the
 * OBRIGATORIO flag held as text. The lazy tableDocCand link reuses the key's CD_DOCUMENTO column
 * read-only. Relations exposes paths to the id, the link and the flag.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Documento a entregar num contingente.
 */
@Entity
@Table(name = "DOC_ENTREGAR")
public class DocEntregar extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private DocEntregarId id;

	@Column(name = "OBRIGATORIO")
	private String obrigatorio;

	/**
	 * Neither insertable nor updatable: the stored documento code is always the one in id,
	 * whatever object this field holds.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_DOCUMENTO", insertable = false, updatable = false)
	private TableDocCand tableDocCand;

	public DocEntregarId getId() {
		return id;
	}

	public void setId(DocEntregarId id) {
		this.id = id;
	}

	public String getObrigatorio() {
		return obrigatorio;
	}

	public TableDocCand getTableDocCand() {
		return tableDocCand;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public DocEntregarId.Relations id() {
			return new DocEntregarId.Relations(buildPath("id"));
		}

		public TableDocCand.Relations tableDocCand() {
			return new TableDocCand.Relations(buildPath("tableDocCand"));
		}

		public String OBRIGATORIO() {
			return buildPath("obrigatorio");
		}
	}
}
