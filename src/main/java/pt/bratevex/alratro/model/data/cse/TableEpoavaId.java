/*
 * Two-part key of a TBEPOAVA row, codeGruAva and codeAvalia, used for equality, hashing and a
 * colon-joined text form.
 */
package pt.bratevex.alratro.model.data.cse;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Composite id.
 */
@Embeddable
public class TableEpoavaId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_GRU_AVA")
	private Long codeGruAva;

	@Column(name = "CD_AVALIA")
	private Long codeAvalia;

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof TableEpoavaId))
			return false;
		TableEpoavaId that = (TableEpoavaId) other;
		// Both parts must match, and nulls match nulls.
		return Objects.equals(codeGruAva, that.codeGruAva) && Objects.equals(codeAvalia, that.codeAvalia);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares.
		return Objects.hash(codeGruAva, codeAvalia);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// Alphabetical property order puts codeAvalia first although it is the second field:
		// codeGruAva 3 and codeAvalia 5 give 5 then 3, with a colon between.
		return AbstractBeanAttributes.asString(codeAvalia) + ":" + AbstractBeanAttributes.asString(codeGruAva);
	}

	@Override
	public String toString() {
		return getIdAsString();
	}

	public Long getCodeGruAva() {
		return codeGruAva;
	}

	public Long getCodeAvalia() {
		return codeAvalia;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}
	}
}
