/*
 * Two-part embeddable key of contigente and documento codes, with value equality and a
 * colon-joined text form that toString also returns.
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
public class DocEntregarId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_CONTIGENTE")
	private Long codeContigente;

	@Column(name = "CD_DOCUMENTO")
	private Long codeDocumento;

	/**
	 * Returns false for null or any other type. Matching null parts compare equal, and hashCode
	 * uses the same two fields, so equal keys hash alike.
	 */
	@Override
	public boolean equals(Object other) {
		if (!(other instanceof DocEntregarId))
			return false;
		DocEntregarId that = (DocEntregarId) other;
		return Objects.equals(codeContigente, that.codeContigente) && Objects.equals(codeDocumento, that.codeDocumento);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeContigente, codeDocumento);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// Contigente comes first, then documento, following property-name order: contigente 4 and
		// documento 9 give asString(4) + ":" + asString(9). Each part goes through
		// AbstractBeanAttributes.asString, so how a null part appears depends on that method.
		return AbstractBeanAttributes.asString(codeContigente) + ":" + AbstractBeanAttributes.asString(codeDocumento);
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

	public Long getCodeDocumento() {
		return codeDocumento;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODEDOCUMENTO() {
			return buildPath("codeDocumento");
		}
	}
}
