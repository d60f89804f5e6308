/*
 * Embedded composite key of PeriodoChamada, pairing a lectivo code with a chamada number. Equality
 * and hash cover both fields, and getIdAsString gives the text form with the chamada value first,
 * since the parts follow alphabetical property order rather than field order.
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
public class PeriodoChamadaId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_LECTIVO")
	private String codeLectivo;

	@Column(name = "CD_CHAMADA")
	private Long codeChamada;

	/**
	 * Null-safe on each field: two ids with both fields null are equal, and a null argument fails
	 * the instanceof test and gives false.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof PeriodoChamadaId))
			return false;
		PeriodoChamadaId that = (PeriodoChamadaId) other;
		return Objects.equals(codeLectivo, that.codeLectivo) && Objects.equals(codeChamada, that.codeChamada);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal ids hash alike, which Hibernate
		// relies on when it keys its session maps by id.
		return Objects.hash(codeLectivo, codeChamada);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		return AbstractBeanAttributes.asString(codeChamada) + ":" + AbstractBeanAttributes.asString(codeLectivo);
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

	public Long getCodeChamada() {
		return codeChamada;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}
	}
}
