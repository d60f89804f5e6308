/*
 * Maps an INSCRI row by its five-part InscriId and holds a REGISTER_ID value; getInstance fetches
 * one row through the factory's Hibernate session.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Inscricao de um aluno numa unidade curricular.
 */
@Entity
@Table(name = "INSCRI")
public class Inscri extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private InscriId id;

	@Column(name = "REGISTER_ID")
	private Long registerId;

	/** The row with the id, or null. */
	public static Inscri getInstance(InscriId id) {
		// A null id returns null without calling the session, because Session.get rejects a null
		// id. Otherwise get queries, or uses the session cache, and returns null when the row is
		// absent.
		return id == null ? null : ALRATROFactory.getSession(null).get(Inscri.class, id);
	}

	public InscriId getId() {
		return id;
	}

	public void setId(InscriId id) {
		this.id = id;
	}

	public Long getRegisterId() {
		return registerId;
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
