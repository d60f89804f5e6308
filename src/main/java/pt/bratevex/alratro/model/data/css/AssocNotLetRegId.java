/*
 * Embeddable three-column key over CD_NOTA, CD_LECTIVO and CD_REG_CAND. equals and hashCode both
 * cover all three fields, so two keys match only when every pair of values matches, and two nulls
 * count as equal. getIdAsString renders the key as text, and toString reuses it.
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
public class AssocNotLetRegId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_NOTA")
	private Long codeNota;

	@Column(name = "CD_LECTIVO")
	private String codeLectivo;

	@Column(name = "CD_REG_CAND")
	private Long codeRegCand;

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AssocNotLetRegId))
			return false;
		AssocNotLetRegId that = (AssocNotLetRegId) other;
		return Objects.equals(codeNota, that.codeNota) && Objects.equals(codeLectivo, that.codeLectivo) && Objects.equals(codeRegCand, that.codeRegCand);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeNota, codeLectivo, codeRegCand);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// The fields come in alphabetical order of their names, not in column order. For example,
		// codeLectivo "A", codeNota 3 and codeRegCand 7 give "A:3:7".
		return AbstractBeanAttributes.asString(codeLectivo) + ":" + AbstractBeanAttributes.asString(codeNota) + ":" + AbstractBeanAttributes.asString(codeRegCand);
	}

	@Override
	public String toString() {
		return getIdAsString();
	}

	public Long getCodeNota() {
		return codeNota;
	}

	public String getCodeLectivo() {
		return codeLectivo;
	}

	/**
	 * codeLectivo is the only field with a setter here. This class offers no way to change
	 * codeNota or codeRegCand.
	 */
	public void setCodeLectivo(String codeLectivo) {
		this.codeLectivo = codeLectivo;
	}

	public Long getCodeRegCand() {
		return codeRegCand;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}
	}
}
