/*
 * Read-only holder for a TBGRUPO_PROF row: a group code and its description. The key is assigned,
 * only getters are exposed, and FK() gives a root relation path with no navigation.
 */
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Grupo profissional.
 */
@Entity
@Table(name = "TBGRUPO_PROF")
public class TableGrupoProf extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned key with no generator, and this class gives no way to set it.
	 */
	@Id
	@Column(name = "CD_GRUPO_PROF")
	private Long codeGrupoProf;

	@Column(name = "DS_GRUPO_PROF")
	private String descGrupoProf;

	public Long getCodeGrupoProf() {
		return codeGrupoProf;
	}

	public String getDescGrupoProf() {
		return descGrupoProf;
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
