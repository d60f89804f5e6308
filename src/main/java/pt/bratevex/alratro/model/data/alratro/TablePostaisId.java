/*
 * Holds the composite key of TBPOSTAIS, a postal code plus a sub-code, as an embeddable value.
 * equals and hashCode compare both parts with the null-tolerant Objects helpers, which JPA needs
 * to match keys in the persistence context. getIdAsString renders the key as text for queries.
 */
package pt.bratevex.alratro.model.data.alratro;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Composite id.
 */
@Embeddable
public class TablePostaisId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_POSTAL")
	private Long codePostal;

	@Column(name = "CD_SUBCOD")
	private Long codeSubcod;

	/**
	 * The no-argument constructor lets JPA create the embeddable before it fills in the columns.
	 */
	public TablePostaisId() {}

	public TablePostaisId(Long codePostal, Long codeSubcod) {
		this.codePostal = codePostal;
		this.codeSubcod = codeSubcod;
	}

	@Override
	public boolean equals(Object other) {
		// A null or differently typed argument fails the instanceof test. Two ids with both parts
		// null are equal.
		if (!(other instanceof TablePostaisId))
			return false;
		TablePostaisId that = (TablePostaisId) other;
		return Objects.equals(codePostal, that.codePostal) && Objects.equals(codeSubcod, that.codeSubcod);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codePostal, codeSubcod);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// codePostal comes before codeSubcod both in declaration order and alphabetically, so the
		// code part comes first, then ':', then the sub-code.
		return AbstractBeanAttributes.asString(codePostal) + ":" + AbstractBeanAttributes.asString(codeSubcod);
	}

	@Override
	public String toString() {
		return getIdAsString();
	}

	public Long getCodePostal() {
		return codePostal;
	}

	public void setCodePostal(Long codePostal) {
		this.codePostal = codePostal;
	}

	public Long getCodeSubcod() {
		return codeSubcod;
	}

	public void setCodeSubcod(Long codeSubcod) {
		this.codeSubcod = codeSubcod;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODEPOSTAL() {
			return buildPath("codePostal");
		}

		public String CODESUBCOD() {
			return buildPath("codeSubcod");
		}
	}
}
