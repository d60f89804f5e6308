/*
 * Maps a row of TBSTATUS_PR, a status code and description for a candidate's prerequisite, with
 * getters only. ViewPreReqCand links to it through its ESTADO column, and FK() with Relations
 * gives query paths for both fields.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Estado de um pre-requisito de um candidato.
 */
@Entity
@Table(name = "TBSTATUS_PR")
public class TableStatusPr extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned key, the value that the ESTADO column of PRE_REQ_CAND refers to.
	 */
	@Id
	@Column(name = "CD_STATUS_PR")
	private Long codeStatusPr;

	@Column(name = "DS_STATUS_PR")
	private String descStatusPr;

	public Long getCodeStatusPr() {
		return codeStatusPr;
	}

	public String getDescStatusPr() {
		return descStatusPr;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODESTATUSPR() {
			return buildPath("codeStatusPr");
		}

		public String DESCSTATUSPR() {
			return buildPath("descStatusPr");
		}
	}
}
