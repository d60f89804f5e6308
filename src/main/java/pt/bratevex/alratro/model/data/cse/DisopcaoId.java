/*
 * Holds the composite key of DISOPCAO, a group code plus a course unit code, as an embeddable
 * value compared by both parts. getIdAsString and toString give the text form of the key, with the
 * parts in the alphabetical order of their property names.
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
public class DisopcaoId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_GRUPO")
	private Long codeGrupo;

	@Column(name = "CD_DISCIP")
	private Long codeDiscip;

	/**
	 * Each part is compared null-tolerantly with Objects.equals. hashCode hashes the same two
	 * parts, so equal keys hash equally.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof DisopcaoId))
			return false;
		DisopcaoId that = (DisopcaoId) other;
		return Objects.equals(codeGrupo, that.codeGrupo) && Objects.equals(codeDiscip, that.codeDiscip);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeGrupo, codeDiscip);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// codeDiscip comes before codeGrupo here, the reverse of their declaration order.
		return AbstractBeanAttributes.asString(codeDiscip) + ":" + AbstractBeanAttributes.asString(codeGrupo);
	}

	@Override
	public String toString() {
		return getIdAsString();
	}

	public Long getCodeGrupo() {
		return codeGrupo;
	}

	public Long getCodeDiscip() {
		return codeDiscip;
	}

	public void setCodeDiscip(Long codeDiscip) {
		this.codeDiscip = codeDiscip;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}
	}
}
