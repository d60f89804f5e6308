/*
 * Embedded five-part key of Prioridade: lectivo, candidate, course, institution and edition.
 * Equality and hash cover all five, and getIdAsString joins them in alphabetical property order,
 * which is not the field order. A four-argument constructor leaves the edition null.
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
public class PrioridadeId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_LECTIVO")
	private String codeLectivo;

	@Column(name = "CD_CANDIDATO")
	private Long codeCandidato;

	@Column(name = "CD_CURSO")
	private Long codeCurso;

	@Column(name = "CD_INSTITUIC")
	private Long codeInstituic;

	@Column(name = "EDICAO_ID")
	private Long edicaoId;

	/**
	 * No-argument constructor for the persistence provider, which fills the fields itself.
	 */
	public PrioridadeId() {}

	public PrioridadeId(String codeLectivo, Long codeCandidato, Long codeCurso, Long codeInstituic, Long edicaoId) {
		this.codeLectivo = codeLectivo;
		this.codeCandidato = codeCandidato;
		this.codeCurso = codeCurso;
		this.codeInstituic = codeInstituic;
		this.edicaoId = edicaoId;
	}

	/**
	 * All five fields must match, compared null-safe; an id with an edition differs from one with
	 * a null edition and otherwise the same values.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof PrioridadeId))
			return false;
		PrioridadeId that = (PrioridadeId) other;
		return Objects.equals(codeLectivo, that.codeLectivo) && Objects.equals(codeCandidato, that.codeCandidato) && Objects.equals(codeCurso, that.codeCurso) && Objects.equals(codeInstituic, that.codeInstituic) && Objects.equals(edicaoId, that.edicaoId);
	}

	@Override
	public int hashCode() {
		// Uses the same five fields as equals, so equal keys hash alike.
		return Objects.hash(codeLectivo, codeCandidato, codeCurso, codeInstituic, edicaoId);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// Order is codeCandidato, codeCurso, codeInstituic, codeLectivo, edicaoId; the four ':'
		// separators are added whatever the values, so any reader splitting the text must expect
		// that same order.
		return AbstractBeanAttributes.asString(codeCandidato) + ":" + AbstractBeanAttributes.asString(codeCurso) + ":" + AbstractBeanAttributes.asString(codeInstituic) + ":" + AbstractBeanAttributes.asString(codeLectivo) + ":" + AbstractBeanAttributes.asString(edicaoId);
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

	public Long getCodeInstituic() {
		return codeInstituic;
	}

	public void setCodeInstituic(Long codeInstituic) {
		this.codeInstituic = codeInstituic;
	}

	public Long getEdicaoId() {
		return edicaoId;
	}

	public void setEdicaoId(Long edicaoId) {
		this.edicaoId = edicaoId;
	}

	/** Without the edition (the caller sets it when known). */
	public PrioridadeId(String codeLectivo, Long codeCandidato, Long codeCurso, Long codeInstituic) {
		// Delegates to the full constructor with edicaoId null; such an id only equals another
		// with a null edition.
		this(codeLectivo, codeCandidato, codeCurso, codeInstituic, null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		/**
		 * Path strings for the key fields, reached through Prioridade.Relations.id().
		 */
		public String CODECANDIDATO() {
			return buildPath("codeCandidato");
		}

		public String CODECURSO() {
			return buildPath("codeCurso");
		}

		public String CODEINSTITUIC() {
			return buildPath("codeInstituic");
		}

		public String CODELECTIVO() {
			return buildPath("codeLectivo");
		}

		public String EDICAOID() {
			return buildPath("edicaoId");
		}
	}
}
