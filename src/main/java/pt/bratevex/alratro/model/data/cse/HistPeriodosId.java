/*
 * Composite key of a HIST_PERIODOS row: lectivo, curso, aluno and duracao. Equality and hashing
 * use all four values, so instances work as a Hibernate id and as hash keys. The text form lists
 * the values in alphabetical property order for query code.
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
public class HistPeriodosId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_LECTIVO")
	private String codeLectivo;

	@Column(name = "CD_CURSO")
	private Long codeCurso;

	@Column(name = "CD_ALUNO")
	private Long codeAluno;

	@Column(name = "CD_DURACAO")
	private String codeDuracao;

	/**
	 * JPA needs a no-argument constructor to create the embeddable when it loads rows; the fields
	 * stay null until they are set.
	 */
	public HistPeriodosId() {}

	public HistPeriodosId(String codeLectivo, Long codeCurso, Long codeAluno, String codeDuracao) {
		this.codeLectivo = codeLectivo;
		this.codeCurso = codeCurso;
		this.codeAluno = codeAluno;
		this.codeDuracao = codeDuracao;
	}

	@Override
	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false without a separate check;
		// instances of subclasses also pass this test.
		if (!(other instanceof HistPeriodosId))
			return false;
		HistPeriodosId that = (HistPeriodosId) other;
		// Objects.equals treats two nulls as equal, so keys with the same missing parts still
		// match.
		return Objects.equals(codeLectivo, that.codeLectivo) && Objects.equals(codeCurso, that.codeCurso) && Objects.equals(codeAluno, that.codeAluno) && Objects.equals(codeDuracao, that.codeDuracao);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the four fields that equals compares, so equal keys get equal hashes;
		// changing a field after the key is stored in a hash set or map would leave it in the
		// wrong bucket.
		return Objects.hash(codeLectivo, codeCurso, codeAluno, codeDuracao);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// Parts come out as aluno, curso, duracao, lectivo, not in field order: aluno 42, curso 7,
		// duracao S1 and lectivo L1 give the pieces 42, 7, S1 and L1, in that order, each rendered
		// by asString and separated by colons.
		return AbstractBeanAttributes.asString(codeAluno) + ":" + AbstractBeanAttributes.asString(codeCurso) + ":" + AbstractBeanAttributes.asString(codeDuracao) + ":" + AbstractBeanAttributes.asString(codeLectivo);
	}

	@Override
	public String toString() {
		return getIdAsString();
	}

	public String getCodeLectivo() {
		return codeLectivo;
	}

	public void setCodeLectivo(String codeLectivo) {
		this.codeLectivo = codeLectivo;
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

	public String getCodeDuracao() {
		return codeDuracao;
	}

	public void setCodeDuracao(String codeDuracao) {
		this.codeDuracao = codeDuracao;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		/**
		 * Each of these methods passes one key property name to buildPath, under the prefix given
		 * to the constructor.
		 */
		public String CODEALUNO() {
			return buildPath("codeAluno");
		}

		public String CODECURSO() {
			return buildPath("codeCurso");
		}

		public String CODEDURACAO() {
			return buildPath("codeDuracao");
		}

		public String CODELECTIVO() {
			return buildPath("codeLectivo");
		}
	}
}
