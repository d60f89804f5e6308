/*
 * Embeddable two-part key, an academic-year code plus a candidate number, whose equality, hash and
 * ':'-joined text all use both parts; the nested Relations class turns the two property names into
 * path strings for queries.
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
public class CandidatosId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_LECTIVO")
	private String codeLectivo;

	@Column(name = "CD_CANDIDATO")
	private Long codeCandidato;

	public CandidatosId() {}

	public CandidatosId(String codeLectivo, Long codeCandidato) {
		this.codeLectivo = codeLectivo;
		this.codeCandidato = codeCandidato;
	}

	@Override
	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false without a separate null
		// check.
		if (!(other instanceof CandidatosId))
			return false;
		CandidatosId that = (CandidatosId) other;
		return Objects.equals(codeLectivo, that.codeLectivo) && Objects.equals(codeCandidato, that.codeCandidato);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields equals compares, so keys that are equal always produce the
		// same hash, which hash sets and entity identity maps rely on.
		return Objects.hash(codeLectivo, codeCandidato);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// The candidate part comes first even though the year field is declared first, because the
		// property names are taken in sorted order; candidate 7 in year Y gives asString(7) + ":"
		// + asString(Y).
		return AbstractBeanAttributes.asString(codeCandidato) + ":" + AbstractBeanAttributes.asString(codeLectivo);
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

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODECANDIDATO() {
			return buildPath("codeCandidato");
		}

		public String CODELECTIVO() {
			return buildPath("codeLectivo");
		}
	}
}
