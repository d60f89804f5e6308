/*
 * Maps CURSOS rows to a course entity keyed by CD_CURSO, with a name, an active-flag column,
 * CD_PUBLICO and two lazy links to TableGrausCurso through CD_GRAU1 and CD_GRAU2. Only the key has
 * a setter. Relations offers paths for the active and public codes, and Alunos.Relations reaches
 * this class through cursos().
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Curso da gestao academica.
 */
@Entity
@Table(name = "CURSOS")
public class Cursos extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_CURSO")
	private Long codeCurso;

	@Column(name = "NM_CURSO")
	private String nameCurso;

	@Column(name = "CD_ACTIVO")
	private String codeActivo;

	@Column(name = "CD_PUBLICO")
	private String codePublico;

	/**
	 * There are two separate many-to-one links to the same degree table, one per column. Each is
	 * read lazily and is null when its column is empty.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_GRAU1")
	private TableGrausCurso tableGrausCursoByCdGrau1;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_GRAU2")
	private TableGrausCurso tableGrausCursoByCdGrau2;

	public Long getCodeCurso() {
		return codeCurso;
	}

	public void setCodeCurso(Long codeCurso) {
		this.codeCurso = codeCurso;
	}

	public String getNameCurso() {
		return nameCurso;
	}

	public String getCodeActivo() {
		return codeActivo;
	}

	public String getCodePublico() {
		return codePublico;
	}

	public TableGrausCurso getTableGrausCursoByCdGrau1() {
		return tableGrausCursoByCdGrau1;
	}

	public TableGrausCurso getTableGrausCursoByCdGrau2() {
		return tableGrausCursoByCdGrau2;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODEACTIVO() {
			return buildPath("codeActivo");
		}

		public String CODEPUBLICO() {
			return buildPath("codePublico");
		}
	}
}
