/*
 * Read-only holder for a TBEST_CIVIL row: an assigned key, a description and two text flags,
 * activo and codePublico. Only getters are exposed, and FK() gives a root relation path without
 * navigation.
 */
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Estado civil.
 */
@Entity
@Table(name = "TBEST_CIVIL")
public class TableEstCivil extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_EST_CIVIL")
	private Long idEstCivil;

	@Column(name = "DS_EST_CIVIL")
	private String descEstCivil;

	/**
	 * Held as a String, and this class sets no allowed values.
	 */
	@Column(name = "ACTIVO")
	private String activo;

	@Column(name = "CD_PUBLICO")
	private String codePublico;

	public Long getIdEstCivil() {
		return idEstCivil;
	}

	public String getDescEstCivil() {
		return descEstCivil;
	}

	public String getActivo() {
		return activo;
	}

	public String getCodePublico() {
		return codePublico;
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
