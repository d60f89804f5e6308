/*
 * Two-part key of a PLANOS row, curso and plano; both values are compared, hashed and rendered.
 */
package pt.bratevex.alratro.model.data.cse;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Composite id.
 */
@Embeddable
public class PlanosId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_CURSO")
	private Long codeCurso;

	@Column(name = "CD_PLANO")
	private Long codePlano;

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof PlanosId))
			return false;
		PlanosId that = (PlanosId) other;
		// Both parts must match, and two nulls compare equal.
		return Objects.equals(codeCurso, that.codeCurso) && Objects.equals(codePlano, that.codePlano);
	}

	@Override
	public int hashCode() {
		// Hashes the same pair of fields that equals compares.
		return Objects.hash(codeCurso, codePlano);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// Curso comes first, then plano: curso 7 and plano 2 give 7 and 2 with one colon between.
		return AbstractBeanAttributes.asString(codeCurso) + ":" + AbstractBeanAttributes.asString(codePlano);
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

	public Long getCodePlano() {
		return codePlano;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}
	}
}
