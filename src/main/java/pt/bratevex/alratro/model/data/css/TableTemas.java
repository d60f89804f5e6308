/*
 * Maps a row of TBTEMAS, a prerequisite theme with a code and a description, and is the inverse
 * side of the links from PreReqCand and AssocTemasCurso. FK() and Relations build query paths for
 * both fields and for following either link into the linked entity's own Relations.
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
 * Tema de pre-requisito.
 */
@Entity
@Table(name = "TBTEMAS")
public class TableTemas extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_TEMA")
	private Long codeTema;

	@Column(name = "DS_TEMA")
	private String descTema;

	/**
	 * Both sets are owned by fields named tableTemas on the other side; a new instance starts with
	 * empty sets, and adding here alone writes no rows.
	 */
	@OneToMany(mappedBy = "tableTemas")
	private Set<PreReqCand> preReqCands = new HashSet<PreReqCand>();

	@OneToMany(mappedBy = "tableTemas")
	private Set<AssocTemasCurso> assocTemasCursos = new HashSet<AssocTemasCurso>();

	public Long getCodeTema() {
		return codeTema;
	}

	public String getDescTema() {
		return descTema;
	}

	public Set<PreReqCand> getPreReqCands() {
		return preReqCands;
	}

	public Set<AssocTemasCurso> getAssocTemasCursos() {
		return assocTemasCursos;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public AssocTemasCurso.Relations assocTemasCursos() {
			return new AssocTemasCurso.Relations(buildPath("assocTemasCursos"));
		}

		public PreReqCand.Relations preReqCands() {
			return new PreReqCand.Relations(buildPath("preReqCands"));
		}

		public String CODETEMA() {
			return buildPath("codeTema");
		}

		public String DESCTEMA() {
			return buildPath("descTema");
		}
	}
}
