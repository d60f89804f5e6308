/*
 * Composite key of a HISTALUN row: curso, aluno and lectivo. equals and hashCode cover all three,
 * and the text form lists them as aluno, curso, lectivo.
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
public class HistalunId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_CURSO")
	private Long codeCurso;

	@Column(name = "CD_ALUNO")
	private Long codeAluno;

	@Column(name = "CD_LECTIVO")
	private String codeLectivo;

	@Override
	public boolean equals(Object other) {
		// A null or an object of another type gives false; subclasses of this key pass.
		if (!(other instanceof HistalunId))
			return false;
		HistalunId that = (HistalunId) other;
		// All three parts must match, and nulls match nulls.
		return Objects.equals(codeCurso, that.codeCurso) && Objects.equals(codeAluno, that.codeAluno) && Objects.equals(codeLectivo, that.codeLectivo);
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal keys hash alike.
		return Objects.hash(codeCurso, codeAluno, codeLectivo);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// Aluno 42, curso 7 and lectivo L1 give three parts in that order, 42 then 7 then L1,
		// joined by colons; the field order curso, aluno, lectivo is not used.
		return AbstractBeanAttributes.asString(codeAluno) + ":" + AbstractBeanAttributes.asString(codeCurso) + ":" + AbstractBeanAttributes.asString(codeLectivo);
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

	public Long getCodeAluno() {
		return codeAluno;
	}

	public void setCodeAluno(Long codeAluno) {
		this.codeAluno = codeAluno;
	}

	public String getCodeLectivo() {
		return codeLectivo;
	}

	public void setCodeLectivo(String codeLectivo) {
		this.codeLectivo = codeLectivo;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		/**
		 * Builds the codeAluno path under the prefix given to the constructor, for example after
		 * FK().id() on Histalun.
		 */
		public String CODEALUNO() {
			return buildPath("codeAluno");
		}

		public String CODECURSO() {
			return buildPath("codeCurso");
		}
	}
}
