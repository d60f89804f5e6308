/*
 * Maps rows of the VWPRIORIDADE view, whose whole identity is the composite PrioridadeId embedded
 * as its key. There are no other fields, so a row is read and told apart only by that key.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Prioridades dos candidatos (vista).
 */
@Entity
@Table(name = "VWPRIORIDADE")
public class ViewPrioridade extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private PrioridadeId id;

	public PrioridadeId getId() {
		return id;
	}

	public void setId(PrioridadeId id) {
		this.id = id;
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
