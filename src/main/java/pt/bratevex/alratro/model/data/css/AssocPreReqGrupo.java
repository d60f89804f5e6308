/*
 * JPA entity for one ASSOC_PRE_REQ_GRUPO row, keyed by an embedded AssocPreReqGrupoId and carrying
 * a PONDERACAO decimal and a CONTAB_MEDIA text. Its two lazy many-to-one links reuse the key
 * columns CD_GRUPO and CD_PRE_REQ, so the key alone decides which rows are linked. FK() starts a
 * Relations path, and id(), tableGrupoPr() and tablePreRequisitos() branch from it into the
 * related types' own Relations.
 */
package pt.bratevex.alratro.model.data.css;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Pre-requisito de um grupo.
 */
@Entity
@Table(name = "ASSOC_PRE_REQ_GRUPO")
public class AssocPreReqGrupo extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private AssocPreReqGrupoId id;

	@Column(name = "PONDERACAO")
	private BigDecimal ponderacao;

	@Column(name = "CONTAB_MEDIA")
	private String contabMedia;

	/**
	 * Read-only because id.codeGrupo writes CD_GRUPO. Setting this reference alone would not
	 * change the stored key.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_GRUPO", insertable = false, updatable = false)
	private TableGrupoPr tableGrupoPr;

	/**
	 * Same arrangement for CD_PRE_REQ, whose value comes from id.codePreReq.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_PRE_REQ", insertable = false, updatable = false)
	private TablePreRequisitos tablePreRequisitos;

	public AssocPreReqGrupoId getId() {
		return id;
	}

	public void setId(AssocPreReqGrupoId id) {
		this.id = id;
	}

	public BigDecimal getPonderacao() {
		return ponderacao;
	}

	public String getContabMedia() {
		return contabMedia;
	}

	public TableGrupoPr getTableGrupoPr() {
		return tableGrupoPr;
	}

	public TablePreRequisitos getTablePreRequisitos() {
		return tablePreRequisitos;
	}

	/**
	 * A null path marks the root, so chains such as FK().id() begin here.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public AssocPreReqGrupoId.Relations id() {
			return new AssocPreReqGrupoId.Relations(buildPath("id"));
		}

		public TableGrupoPr.Relations tableGrupoPr() {
			return new TableGrupoPr.Relations(buildPath("tableGrupoPr"));
		}

		public TablePreRequisitos.Relations tablePreRequisitos() {
			return new TablePreRequisitos.Relations(buildPath("tablePreRequisitos"));
		}
	}
}
