/*
 * Composite primary key of ContigCurso, embedded so its five columns sit directly in the
 * CONTIG_CURSO row. equals and hashCode both use all five values, as Hibernate needs to match
 * composite keys in its session. getIdAsString, also used by toString, renders them as one
 * colon-joined string.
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
public class ContigCursoId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_LECTIVO")
	private String codeLectivo;

	@Column(name = "CD_CURSO")
	private Long codeCurso;

	@Column(name = "CD_INSTITUIC")
	private Long codeInstituic;

	@Column(name = "CD_CONTIGENTE")
	private Long codeContigente;

	@Column(name = "EDICAO_ID")
	private Long edicaoId;

	/**
	 * No-argument constructor for the persistence provider, which fills the fields itself.
	 */
	public ContigCursoId() {}

	/**
	 * The parameter order differs from the order used in getIdAsString; check which one a caller
	 * relies on before reordering either.
	 */
	public ContigCursoId(String codeLectivo, Long codeCurso, Long codeInstituic, Long codeContigente, Long edicaoId) {
		this.codeLectivo = codeLectivo;
		this.codeCurso = codeCurso;
		this.codeInstituic = codeInstituic;
		this.codeContigente = codeContigente;
		this.edicaoId = edicaoId;
	}

	@Override
	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false without a separate check;
		// Objects.equals lets two null parts count as equal.
		if (!(other instanceof ContigCursoId))
			return false;
		ContigCursoId that = (ContigCursoId) other;
		return Objects.equals(codeLectivo, that.codeLectivo) && Objects.equals(codeCurso, that.codeCurso) && Objects.equals(codeInstituic, that.codeInstituic) && Objects.equals(codeContigente, that.codeContigente) && Objects.equals(edicaoId, that.edicaoId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeLectivo, codeCurso, codeInstituic, codeContigente, edicaoId);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// Parts follow the property names sorted alphabetically (codeContigente, codeCurso,
		// codeInstituic, codeLectivo, edicaoId), not the constructor order. For example,
		// contigente 3, curso 10, instituic 1, lectivo L1 and edicao 7 give 3:10:1:L1:7, if
		// asString writes each value as plain text.
		return AbstractBeanAttributes.asString(codeContigente) + ":" + AbstractBeanAttributes.asString(codeCurso) + ":" + AbstractBeanAttributes.asString(codeInstituic) + ":" + AbstractBeanAttributes.asString(codeLectivo) + ":" + AbstractBeanAttributes.asString(edicaoId);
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

	public Long getCodeInstituic() {
		return codeInstituic;
	}

	public void setCodeInstituic(Long codeInstituic) {
		this.codeInstituic = codeInstituic;
	}

	public Long getCodeContigente() {
		return codeContigente;
	}

	public void setCodeContigente(Long codeContigente) {
		this.codeContigente = codeContigente;
	}

	public Long getEdicaoId() {
		return edicaoId;
	}

	public void setEdicaoId(Long edicaoId) {
		this.edicaoId = edicaoId;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODECONTIGENTE() {
			return buildPath("codeContigente");
		}

		public String CODECURSO() {
			return buildPath("codeCurso");
		}

		public String CODEINSTITUIC() {
			return buildPath("codeInstituic");
		}

		public String EDICAOID() {
			return buildPath("edicaoId");
		}
	}
}
