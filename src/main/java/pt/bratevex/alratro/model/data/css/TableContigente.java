/*
 * Maps one row of TBCONTIGENTE to an entity with an assigned numeric key, a description and the
 * inverse side of its links from AssocCtgRegCand. FK() returns a root Relations, and its methods
 * get property paths from the base class buildPath, so queries can name these fields and follow
 * the link into AssocCtgRegCand.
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
 * Contingente de vagas.
 */
@Entity
@Table(name = "TBCONTIGENTE")
public class TableContigente extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * The key has no generator, so it must be set through setCodeContigente before a new row is
	 * saved.
	 */
	@Id
	@Column(name = "CD_CONTIGENTE")
	private Long codeContigente;

	@Column(name = "DS_CONTIGENTE")
	private String descContigente;

	/**
	 * Inverse side: the tableContigente field of AssocCtgRegCand owns the join column, so adding
	 * to this set alone writes nothing to the database.
	 */
	@OneToMany(mappedBy = "tableContigente")
	private Set<AssocCtgRegCand> assocCtgRegCands = new HashSet<AssocCtgRegCand>();

	public Long getCodeContigente() {
		return codeContigente;
	}

	public void setCodeContigente(Long codeContigente) {
		this.codeContigente = codeContigente;
	}

	public String getDescContigente() {
		return descContigente;
	}

	public Set<AssocCtgRegCand> getAssocCtgRegCands() {
		return assocCtgRegCands;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public AssocCtgRegCand.Relations assocCtgRegCands() {
			return new AssocCtgRegCand.Relations(buildPath("assocCtgRegCands"));
		}

		public String CODECONTIGENTE() {
			return buildPath("codeContigente");
		}

		public String DESCCONTIGENTE() {
			return buildPath("descContigente");
		}
	}
}
