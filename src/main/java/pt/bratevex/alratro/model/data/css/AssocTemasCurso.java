/*
 * Entity linking a tema to a curso through the embedded AssocTemasCursoId, with a lazy reference
 * to the matching TableTemas row. FK() and Relations.id() build query paths into the key.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Tema disponivel num curso.
 */
@Entity
@Table(name = "ASSOC_TEMAS_CURSO")
public class AssocTemasCurso extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private AssocTemasCursoId id;

	/**
	 * CD_TEMA is part of the key, so this link is read-only. Pointing at another tema needs a
	 * different id.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_TEMA", insertable = false, updatable = false)
	private TableTemas tableTemas;

	public AssocTemasCursoId getId() {
		return id;
	}

	public void setId(AssocTemasCursoId id) {
		this.id = id;
	}

	public TableTemas getTableTemas() {
		return tableTemas;
	}

	/**
	 * The null path is the root of a chain such as FK().id().CODECURSO().
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public AssocTemasCursoId.Relations id() {
			return new AssocTemasCursoId.Relations(buildPath("id"));
		}
	}
}
