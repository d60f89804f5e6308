/*
 * Two-part key of CursoInstituic (course code, institution code), embedded in the CURSO_INSTITUIC
 * row; ContigCurso and CursoCandEdicao join to it through the same two column names. equals and
 * hashCode use both parts. getIdAsString, also used by toString, renders them colon-joined.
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
public class CursoInstituicId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_CURSO")
	private Long codeCurso;

	@Column(name = "CD_INSTITUIC")
	private Long codeInstituic;

	/**
	 * No-argument constructor for the persistence provider.
	 */
	public CursoInstituicId() {}

	public CursoInstituicId(Long codeCurso, Long codeInstituic) {
		this.codeCurso = codeCurso;
		this.codeInstituic = codeInstituic;
	}

	@Override
	public boolean equals(Object other) {
		// instanceof rejects null and other types; Objects.equals treats two null parts as equal.
		if (!(other instanceof CursoInstituicId))
			return false;
		CursoInstituicId that = (CursoInstituicId) other;
		return Objects.equals(codeCurso, that.codeCurso) && Objects.equals(codeInstituic, that.codeInstituic);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeCurso, codeInstituic);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// The order is curso then instituic: curso 10 and instituic 1 give 10:1, if asString
		// writes each value as plain text.
		return AbstractBeanAttributes.asString(codeCurso) + ":" + AbstractBeanAttributes.asString(codeInstituic);
	}

	@Override
	public String toString() {
		return getIdAsString();
	}

	public Long getCodeCurso() {
		return codeCurso;
	}

	public void setCodeCurso(Long codeCurso) {
		this.codeCurso = codeCurso;
	}

	public Long getCodeInstituic() {
		return codeInstituic;
	}

	public void setCodeInstituic(Long codeInstituic) {
		this.codeInstituic = codeInstituic;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODECURSO() {
			return buildPath("codeCurso");
		}

		public String CODEINSTITUIC() {
			return buildPath("codeInstituic");
		}
	}
}
