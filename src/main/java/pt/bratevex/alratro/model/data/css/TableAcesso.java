/*
 * Maps TBACESSO, a code and description table with no setters, so rows are read here rather than
 * built. It also exposes the DefDtexameTema rows that point at it, and a Relations chain for its
 * two columns and that collection.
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
 * Fase de acesso (condicao de acesso) de uma candidatura.
 */
@Entity
@Table(name = "TBACESSO")
public class TableAcesso extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_ACESSO")
	private Long codeAcesso;

	@Column(name = "DS_ACESSO")
	private String descAcesso;

	/**
	 * The inverse side: DefDtexameTema's tableAcesso field owns the join, so adding to this set
	 * writes no column. Initialized empty, so a newly built object returns an empty set rather
	 * than null.
	 */
	@OneToMany(mappedBy = "tableAcesso")
	private Set<DefDtexameTema> defDtexameTemas = new HashSet<DefDtexameTema>();

	public Long getCodeAcesso() {
		return codeAcesso;
	}

	public String getDescAcesso() {
		return descAcesso;
	}

	public Set<DefDtexameTema> getDefDtexameTemas() {
		return defDtexameTemas;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public DefDtexameTema.Relations defDtexameTemas() {
			return new DefDtexameTema.Relations(buildPath("defDtexameTemas"));
		}

		public String CODEACESSO() {
			return buildPath("codeAcesso");
		}

		public String DESCACESSO() {
			return buildPath("descAcesso");
		}
	}
}
