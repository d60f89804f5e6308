/*
 * Embeddable three-part key of year code, candidate number and proof type; equals, hashCode and
 * the ':'-joined text all use all three parts, so two proofs of different types for the same
 * candidate and year are distinct keys.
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
public class ComprovativoCandId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_LECTIVO")
	private String codeLectivo;

	@Column(name = "CD_CANDIDATO")
	private Long codeCandidato;

	@Column(name = "TIPO_COMPROVATIVO")
	private String tipoComprovativo;

	public ComprovativoCandId() {}

	public ComprovativoCandId(String codeLectivo, Long codeCandidato, String tipoComprovativo) {
		this.codeLectivo = codeLectivo;
		this.codeCandidato = codeCandidato;
		this.tipoComprovativo = tipoComprovativo;
	}

	@Override
	public boolean equals(Object other) {
		// A null argument or an object of another key class, including a CandidatosId with the
		// same two shared values, compares unequal.
		if (!(other instanceof ComprovativoCandId))
			return false;
		ComprovativoCandId that = (ComprovativoCandId) other;
		return Objects.equals(codeLectivo, that.codeLectivo) && Objects.equals(codeCandidato, that.codeCandidato) && Objects.equals(tipoComprovativo, that.tipoComprovativo);
	}

	@Override
	public int hashCode() {
		// Built from the same three fields as equals, so equal keys always hash alike.
		return Objects.hash(codeLectivo, codeCandidato, tipoComprovativo);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// Order is candidate, year, then type, following the sorted property names rather than
		// declaration order; candidate 7, year Y and type T give asString(7) + ":" + asString(Y) +
		// ":" + asString(T).
		return AbstractBeanAttributes.asString(codeCandidato) + ":" + AbstractBeanAttributes.asString(codeLectivo) + ":" + AbstractBeanAttributes.asString(tipoComprovativo);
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

	public String getTipoComprovativo() {
		return tipoComprovativo;
	}

	public void setTipoComprovativo(String tipoComprovativo) {
		this.tipoComprovativo = tipoComprovativo;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}
	}
}
