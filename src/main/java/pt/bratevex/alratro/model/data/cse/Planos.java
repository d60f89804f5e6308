/*
 * Maps a PLANOS row keyed by curso and plano through PlanosId. Ramos links to it by the same two
 * columns, and Relations declares no paths of its own.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Plano de estudos de um curso.
 */
@Entity
@Table(name = "PLANOS")
public class Planos extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private PlanosId id;

	public PlanosId getId() {
		return id;
	}

	public void setId(PlanosId id) {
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
