/*
 * Maps a row of TBSTATUS_GRUPOS_PR, a status code and description for a candidate's prerequisite
 * group, read-only through this class since neither field has a setter. FK() returns a root
 * Relations that adds no paths of its own.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Estado de um grupo de pre-requisitos de um candidato.
 */
@Entity
@Table(name = "TBSTATUS_GRUPOS_PR")
public class TableStatusGruposPr extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned key, filled by Hibernate when a row is loaded.
	 */
	@Id
	@Column(name = "CD_STATUS_GRUPO_PR")
	private Long codeStatusGrupoPr;

	@Column(name = "DS_STATUS_GRUPO_PR")
	private String descStatusGrupoPr;

	public Long getCodeStatusGrupoPr() {
		return codeStatusGrupoPr;
	}

	public String getDescStatusGrupoPr() {
		return descStatusGrupoPr;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}
	}
}
