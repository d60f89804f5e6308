/*
 * Maps a row of TBPRE_REQUISITOS, a prerequisite with two description columns, a mark-permission
 * column and a theme column, and is the inverse side of the links from AssocPreReqGrupo and
 * PreReqCand. FK() and Relations give query paths for the key, the short description, the mark
 * column and the group association.
 */
package pt.bratevex.alratro.model.data.css;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Pre-requisito.
 */
@Entity
@Table(name = "TBPRE_REQUISITOS")
public class TablePreRequisitos extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned key with no generator; Hibernate fills it when a row is loaded.
	 */
	@Id
	@Column(name = "CD_PRE_REQ")
	private Long codePreReq;

	@Column(name = "DS_PRE_REQ")
	private String descPreReq;

	@Column(name = "DESCRICAO")
	private String descricao;

	@Column(name = "PERMITE_NOTA")
	private String permiteNota;

	/**
	 * TEMA is held as a plain string, not as a link to a theme entity, so reading it makes no
	 * join.
	 */
	@Column(name = "TEMA")
	private String tema;

	/**
	 * Both sets are inverse sides owned by fields named tablePreRequisitos; adding to them alone
	 * inserts no link rows.
	 */
	@OneToMany(mappedBy = "tablePreRequisitos")
	private Set<AssocPreReqGrupo> assocPreReqGrupos = new HashSet<AssocPreReqGrupo>();

	@OneToMany(mappedBy = "tablePreRequisitos")
	private Set<PreReqCand> preReqCands = new HashSet<PreReqCand>();

	public Long getCodePreReq() {
		return codePreReq;
	}

	public String getDescPreReq() {
		return descPreReq;
	}

	public void setDescPreReq(String descPreReq) {
		this.descPreReq = descPreReq;
	}

	public String getPermiteNota() {
		return permiteNota;
	}

	public String getTema() {
		return tema;
	}

	public Set<AssocPreReqGrupo> getAssocPreReqGrupos() {
		return assocPreReqGrupos;
	}

	public Set<PreReqCand> getPreReqCands() {
		return preReqCands;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public AssocPreReqGrupo.Relations assocPreReqGrupos() {
			return new AssocPreReqGrupo.Relations(buildPath("assocPreReqGrupos"));
		}

		public String CODEPREREQ() {
			return buildPath("codePreReq");
		}

		public String DESCPREREQ() {
			return buildPath("descPreReq");
		}

		public String PERMITENOTA() {
			return buildPath("permiteNota");
		}
	}
}
