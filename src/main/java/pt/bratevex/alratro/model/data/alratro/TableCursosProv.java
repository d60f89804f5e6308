/*
 * Holds a TBCURSOS_PROV row: a course keyed by an assigned code, with description and a public
 * flag. It also has a lazy link to its TableGrausCurso and the AssocCursoInstProv rows that refer
 * to it. Only the code is writable here. Relations can walk to both related sides and also returns
 * the descCurso path as a String.
 */
package pt.bratevex.alratro.model.data.alratro;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.alratro.model.data.cse.TableGrausCurso;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Curso de proveniencia.
 */
@Entity
@Table(name = "TBCURSOS_PROV")
public class TableCursosProv extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_CURSO")
	private Long codeCurso;

	@Column(name = "DS_CURSO")
	private String descCurso;

	@Column(name = "PUBLICO")
	private String publico;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_GRAU")
	private TableGrausCurso tableGrausCurso;

	/**
	 * Inverse side, where AssocCursoInstProv.tableCursosProv owns the foreign key, so adding to
	 * this set alone writes nothing to the database. It starts as an empty HashSet, so a new
	 * instance never returns null from the getter.
	 */
	@OneToMany(mappedBy = "tableCursosProv")
	private Set<AssocCursoInstProv> assocCursoInstProvs = new HashSet<AssocCursoInstProv>();

	public Long getCodeCurso() {
		return codeCurso;
	}

	public void setCodeCurso(Long codeCurso) {
		this.codeCurso = codeCurso;
	}

	public String getDescCurso() {
		return descCurso;
	}

	public String getPublico() {
		return publico;
	}

	public TableGrausCurso getTableGrausCurso() {
		return tableGrausCurso;
	}

	/**
	 * Returns the field itself, not a copy, so changes made through it change this entity's set.
	 */
	public Set<AssocCursoInstProv> getAssocCursoInstProvs() {
		return assocCursoInstProvs;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public AssocCursoInstProv.Relations assocCursoInstProvs() {
			return new AssocCursoInstProv.Relations(buildPath("assocCursoInstProvs"));
		}

		public TableGrausCurso.Relations tableGrausCurso() {
			return new TableGrausCurso.Relations(buildPath("tableGrausCurso"));
		}

		/**
		 * Ends the chain with the descCurso property as a String.
		 */
		public String DESCCURSO() {
			return buildPath("descCurso");
		}
	}
}
