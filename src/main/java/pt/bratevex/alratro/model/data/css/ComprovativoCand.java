/*
 * Entity for a generated proof document of a candidate, keyed by candidate, year and proof type
 * through ComprovativoCandId, and pointing at the stored document by idDocumento.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Comprovativo (documento gerado) de um candidato.
 */
@Entity
@Table(name = "COMPROVATIVO_CAND")
public class ComprovativoCand extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * No generator applies to this embedded key, so a complete ComprovativoCandId must be set
	 * before saving; row identity follows that class's three-field equals.
	 */
	@EmbeddedId
	private ComprovativoCandId id;

	@Column(name = "ID_DOCUMENTO")
	private String idDocumento;

	public ComprovativoCandId getId() {
		return id;
	}

	public void setId(ComprovativoCandId id) {
		this.id = id;
	}

	public String getIdDocumento() {
		return idDocumento;
	}

	public void setIdDocumento(String idDocumento) {
		this.idDocumento = idDocumento;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}
	}
}
