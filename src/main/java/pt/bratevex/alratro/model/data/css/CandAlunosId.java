/*
 * Embeddable four-column key of CAND_ALUNOS. CD_LECTIVO and CD_CANDIDATO lead to a Candidatos row,
 * and CD_CURSO and CD_ALUNO lead to an Alunos row. Every field has a setter, and equals, hashCode
 * and getIdAsString all read the same four values.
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
public class CandAlunosId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_LECTIVO")
	private String codeLectivo;

	@Column(name = "CD_CANDIDATO")
	private Long codeCandidato;

	@Column(name = "CD_CURSO")
	private Long codeCurso;

	@Column(name = "CD_ALUNO")
	private Long codeAluno;

	@Override
	public boolean equals(Object other) {
		// A null argument fails the instanceof test and gives false. The fields are then compared
		// in pairs with null-tolerant Objects.equals.
		if (!(other instanceof CandAlunosId))
			return false;
		CandAlunosId that = (CandAlunosId) other;
		return Objects.equals(codeLectivo, that.codeLectivo) && Objects.equals(codeCandidato, that.codeCandidato) && Objects.equals(codeCurso, that.codeCurso) && Objects.equals(codeAluno, that.codeAluno);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal keys land in the same bucket of a
		// hash map or set.
		return Objects.hash(codeLectivo, codeCandidato, codeCurso, codeAluno);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// The fields come in alphabetical order of their names, not in column order. For example,
		// codeAluno 100, codeCandidato 7, codeCurso 3 and codeLectivo "L" give "100:7:3:L".
		return AbstractBeanAttributes.asString(codeAluno) + ":" + AbstractBeanAttributes.asString(codeCandidato) + ":" + AbstractBeanAttributes.asString(codeCurso) + ":" + AbstractBeanAttributes.asString(codeLectivo);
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

	public Long getCodeCandidato() {
		return codeCandidato;
	}

	public void setCodeCandidato(Long codeCandidato) {
		this.codeCandidato = codeCandidato;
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

	/**
	 * Each accessor returns the path string for one key field, used after FK().id() on CandAlunos.
	 */
	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODEALUNO() {
			return buildPath("codeAluno");
		}

		public String CODECANDIDATO() {
			return buildPath("codeCandidato");
		}

		public String CODECURSO() {
			return buildPath("codeCurso");
		}

		public String CODELECTIVO() {
			return buildPath("codeLectivo");
		}
	}
}
