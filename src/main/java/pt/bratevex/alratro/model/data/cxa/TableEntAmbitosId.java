/*
 * Composite key of TableEntAmbitos, made of entity code and scope value. Keys are compared by
 * value and print as colon-joined text.
 */
package pt.bratevex.alratro.model.data.cxa;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Composite id.
 */
@Embeddable
public class TableEntAmbitosId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "CD_ENTIDAD")
	private Long codeEntidad;

	@Column(name = "AMBITO")
	private Long ambito;

	@Override
	public boolean equals(Object other) {
		// False for null or any other type; otherwise the keys are equal when both parts match,
		// nulls included.
		if (!(other instanceof TableEntAmbitosId))
			return false;
		TableEntAmbitosId that = (TableEntAmbitosId) other;
		return Objects.equals(codeEntidad, that.codeEntidad) && Objects.equals(ambito, that.ambito);
	}

	@Override
	public int hashCode() {
		return Objects.hash(codeEntidad, ambito);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// ambito sorts before codeEntidad, so scope 2 of entity 40 prints as "2:40".
		return AbstractBeanAttributes.asString(ambito) + ":" + AbstractBeanAttributes.asString(codeEntidad);
	}

	@Override
	public String toString() {
		return getIdAsString();
	}

	public Long getCodeEntidad() {
		return codeEntidad;
	}

	/**
	 * Only the entity code has a setter. It is the single writable mapping of CD_ENTIDAD, since
	 * TableEntAmbitos marks its link on that column read-only.
	 */
	public void setCodeEntidad(Long codeEntidad) {
		this.codeEntidad = codeEntidad;
	}

	public Long getAmbito() {
		return ambito;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String AMBITO() {
			return buildPath("ambito");
		}
	}
}
