/*
 * Maps a row of TBGRAUS_CURSO, a degree, to a bean whose code, description, type and active flag
 * the persistence provider fills from their columns; they are exposed only through getters. FK()
 * returns a Relations with a null path, and its CODEGRAU() asks the inherited buildPath for the id
 * property's name so queries can refer to it.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Grau de curso.
 */
@Entity
@Table(name = "TBGRAUS_CURSO")
public class TableGrausCurso extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_GRAU")
	private Long codeGrau;

	@Column(name = "DS_GRAU")
	private String descGrau;

	@Column(name = "TIPO_GRAU")
	private String tipoGrau;

	@Column(name = "CD_ACTIVO")
	private String codeActivo;

	public Long getCodeGrau() {
		return codeGrau;
	}

	public String getDescGrau() {
		return descGrau;
	}

	public String getTipoGrau() {
		return tipoGrau;
	}

	public String getCodeActivo() {
		return codeActivo;
	}

	/**
	 * Root of the property-path helpers: a null path means the names built from it start at this
	 * entity.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODEGRAU() {
			return buildPath("codeGrau");
		}
	}
}
