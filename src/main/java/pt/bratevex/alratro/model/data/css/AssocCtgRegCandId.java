/*
 * Composite key of ASSOC_CTG_REG_CAND, made of a quota code and a regime code. equals and hashCode
 * compare both fields through Objects, so keys with the same pair match each other even when
 * values are null, as a persistence provider needs for its identity checks. getIdAsString, which
 * toString also returns, joins the two values with a colon.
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
public class AssocCtgRegCandId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_CONTIGENTE")
	private Long codeContigente;

	@Column(name = "CD_REG_CAND")
	private Long codeRegCand;

	/**
	 * Compares both codes with Objects.equals, so two null codes count as equal. A null or foreign
	 * object fails the instanceof test and gives false.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AssocCtgRegCandId))
			return false;
		AssocCtgRegCandId that = (AssocCtgRegCandId) other;
		return Objects.equals(codeContigente, that.codeContigente) && Objects.equals(codeRegCand, that.codeRegCand);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields equals compares, so equal keys give equal hashes.
		return Objects.hash(codeContigente, codeRegCand);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// Quota code first, then regime code, each turned to text by
		// AbstractBeanAttributes.asString, with ':' between them.
		return AbstractBeanAttributes.asString(codeContigente) + ":" + AbstractBeanAttributes.asString(codeRegCand);
	}

	@Override
	public String toString() {
		return getIdAsString();
	}

	public Long getCodeContigente() {
		return codeContigente;
	}

	public void setCodeContigente(Long codeContigente) {
		this.codeContigente = codeContigente;
	}

	public Long getCodeRegCand() {
		return codeRegCand;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		/**
		 * Only the regime code gets a path accessor; the quota code has none here.
		 */
		public String CODEREGCAND() {
			return buildPath("codeRegCand");
		}
	}
}
