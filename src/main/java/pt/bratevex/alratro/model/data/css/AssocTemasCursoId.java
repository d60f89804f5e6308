/*
 * Embeddable key of CD_TEMA and CD_CURSO used by AssocTemasCurso. equals and hashCode cover both
 * values, and getIdAsString gives the key's text form.
 */
package pt.bratevex.alratro.model.data.css;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Composite id.
 */
@Embeddable
public class AssocTemasCursoId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_TEMA")
	private Long codeTema;

	@Column(name = "CD_CURSO")
	private Long codeCurso;

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AssocTemasCursoId))
			return false;
		AssocTemasCursoId that = (AssocTemasCursoId) other;
		return Objects.equals(codeTema, that.codeTema) && Objects.equals(codeCurso, that.codeCurso);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeTema, codeCurso);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// Alphabetical order puts curso before tema, the reverse of the field order. For example,
		// codeTema 5 and codeCurso 12 give "12:5".
		return AbstractBeanAttributes.asString(codeCurso) + ":" + AbstractBeanAttributes.asString(codeTema);
	}

	@Override
	public String toString() {
		return getIdAsString();
	}

	public Long getCodeTema() {
		return codeTema;
	}

	public Long getCodeCurso() {
		return codeCurso;
	}

	/**
	 * Only codeCurso can be reassigned here, since codeTema has no setter. Moving a key to another
	 * curso keeps its tema.
	 */
	public void setCodeCurso(Long codeCurso) {
		this.codeCurso = codeCurso;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		/**
		 * Returns the path string for the curso part of the key. The tema part has no path
		 * accessor.
		 */
		public String CODECURSO() {
			return buildPath("codeCurso");
		}
	}
}
