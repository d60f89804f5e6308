/*
 * Three-part key of a RAMOS row: curso, plano and ramo. equals and hashCode use all three, and the
 * text form keeps the order curso, plano, ramo, which here matches both the field order and the
 * alphabetical order.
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
public class RamosId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_CURSO")
	private Long codeCurso;

	@Column(name = "CD_PLANO")
	private Long codePlano;

	@Column(name = "CD_RAMO")
	private Long codeRamo;

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof RamosId))
			return false;
		RamosId that = (RamosId) other;
		// All three parts must match, and nulls match nulls.
		return Objects.equals(codeCurso, that.codeCurso) && Objects.equals(codePlano, that.codePlano) && Objects.equals(codeRamo, that.codeRamo);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares.
		return Objects.hash(codeCurso, codePlano, codeRamo);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// Curso 7, plano 2 and ramo 1 give 7, 2 and 1 joined by colons.
		return AbstractBeanAttributes.asString(codeCurso) + ":" + AbstractBeanAttributes.asString(codePlano) + ":" + AbstractBeanAttributes.asString(codeRamo);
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

	public Long getCodeRamo() {
		return codeRamo;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}
	}
}
