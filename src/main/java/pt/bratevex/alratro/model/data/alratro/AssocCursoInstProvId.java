/*
 * Composite key of the course-institution link, embedded as the id of AssocCursoInstProv. Equality
 * and hashing both use the two codes, so two instances holding the same pair act as one key in
 * sets, maps and the persistence context. toString reuses the colon-joined text form.
 */
package pt.bratevex.alratro.model.data.alratro;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Composite id.
 */
@Embeddable
public class AssocCursoInstProvId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_CURSO")
	private Long codeCurso;

	@Column(name = "CD_INSTITUICAO")
	private Long codeInstituicao;

	@Override
	public boolean equals(Object other) {
		// The instanceof test also returns false when other is null.
		if (!(other instanceof AssocCursoInstProvId))
			return false;
		AssocCursoInstProvId that = (AssocCursoInstProvId) other;
		// Objects.equals treats two null codes as equal, which matches Objects.hash, where a null
		// element contributes 0.
		return Objects.equals(codeCurso, that.codeCurso) && Objects.equals(codeInstituicao, that.codeInstituicao);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeCurso, codeInstituicao);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		return AbstractBeanAttributes.asString(codeCurso) + ":" + AbstractBeanAttributes.asString(codeInstituicao);
	}

	@Override
	public String toString() {
		return getIdAsString();
	}

	public Long getCodeCurso() {
		return codeCurso;
	}

	public void setCodeCurso(Long codeCurso) {
		this.codeCurso = codeCurso;
	}

	public Long getCodeInstituicao() {
		return codeInstituicao;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		/**
		 * Path to the institution code inside the key, meant to follow
		 * AssocCursoInstProv.Relations.id() in a chained path.
		 */
		public String CODEINSTITUICAO() {
			return buildPath("codeInstituicao");
		}
	}
}
