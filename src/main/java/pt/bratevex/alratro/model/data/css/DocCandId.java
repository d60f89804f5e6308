/*
 * Embeddable four-part key shared by DocCand rows: the lectivo, candidato, contigente and
 * documento codes. Value equality over all four fields backs Hibernate's identity lookups.
 * getIdAsString renders the key as one colon-separated string, which toString also returns.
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
public class DocCandId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_LECTIVO")
	private String codeLectivo;

	@Column(name = "CD_CANDIDATO")
	private Long codeCandidato;

	@Column(name = "CD_CONTIGENTE")
	private Long codeContigente;

	@Column(name = "CD_DOCUMENTO")
	private Long codeDocumento;

	public DocCandId() {}

	/**
	 * Arguments follow the order lectivo, candidato, contigente, documento, which differs from the
	 * order used by getIdAsString.
	 */
	public DocCandId(String codeLectivo, Long codeCandidato, Long codeContigente, Long codeDocumento) {
		this.codeLectivo = codeLectivo;
		this.codeCandidato = codeCandidato;
		this.codeContigente = codeContigente;
		this.codeDocumento = codeDocumento;
	}

	/**
	 * A null or non-DocCandId argument gives false. Fields compare with Objects.equals, so two
	 * null parts count as equal, and hashCode hashes the same four fields so that equal keys share
	 * a hash.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof DocCandId))
			return false;
		DocCandId that = (DocCandId) other;
		return Objects.equals(codeLectivo, that.codeLectivo) && Objects.equals(codeCandidato, that.codeCandidato) && Objects.equals(codeContigente, that.codeContigente) && Objects.equals(codeDocumento, that.codeDocumento);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeLectivo, codeCandidato, codeContigente, codeDocumento);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// Parts are ordered by property name rather than by constructor order. For a key built as
		// (L, 12, 3, 7) the string runs candidato, contigente, documento, then lectivo:
		// asString(12):asString(3):asString(7):asString(L). Three separators always appear.
		return AbstractBeanAttributes.asString(codeCandidato) + ":" + AbstractBeanAttributes.asString(codeContigente) + ":" + AbstractBeanAttributes.asString(codeDocumento) + ":" + AbstractBeanAttributes.asString(codeLectivo);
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

	public Long getCodeContigente() {
		return codeContigente;
	}

	public void setCodeContigente(Long codeContigente) {
		this.codeContigente = codeContigente;
	}

	public Long getCodeDocumento() {
		return codeDocumento;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		/**
		 * Path accessors return plain strings for use as query property names under the id path.
		 */
		public String CODECANDIDATO() {
			return buildPath("codeCandidato");
		}

		public String CODEDOCUMENTO() {
			return buildPath("codeDocumento");
		}

		public String CODELECTIVO() {
			return buildPath("codeLectivo");
		}
	}
}
