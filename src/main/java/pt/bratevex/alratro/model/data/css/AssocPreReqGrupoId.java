/*
 * Embeddable two-column key, CD_GRUPO and CD_PRE_REQ, used by AssocPreReqGrupo. Equality and the
 * hash both use the pair of values, and getIdAsString gives the key's text form.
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
public class AssocPreReqGrupoId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_GRUPO")
	private Long codeGrupo;

	@Column(name = "CD_PRE_REQ")
	private Long codePreReq;

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof AssocPreReqGrupoId))
			return false;
		AssocPreReqGrupoId that = (AssocPreReqGrupoId) other;
		return Objects.equals(codeGrupo, that.codeGrupo) && Objects.equals(codePreReq, that.codePreReq);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeGrupo, codePreReq);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// codeGrupo 4 and codePreReq 9 give "4:9". Grupo comes first both alphabetically and by
		// column order.
		return AbstractBeanAttributes.asString(codeGrupo) + ":" + AbstractBeanAttributes.asString(codePreReq);
	}

	@Override
	public String toString() {
		return getIdAsString();
	}

	public Long getCodeGrupo() {
		return codeGrupo;
	}

	/**
	 * Neither field has a setter in this class, so a loaded key cannot be altered through it.
	 */
	public Long getCodePreReq() {
		return codePreReq;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		/**
		 * Only codeGrupo has a path accessor. It returns a finished path string rather than a
		 * further Relations.
		 */
		public String CODEGRUPO() {
			return buildPath("codeGrupo");
		}
	}
}
