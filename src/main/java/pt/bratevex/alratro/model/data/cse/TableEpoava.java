/*
 * Maps a TBEPOAVA row keyed by codeGruAva and codeAvalia through TableEpoavaId. It maps no other
 * columns, and Relations declares no paths of its own.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Epoca (grupo e momento) de avaliacao.
 */
@Entity
@Table(name = "TBEPOAVA")
public class TableEpoava extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TableEpoavaId id;

	public TableEpoavaId getId() {
		return id;
	}

	public void setId(TableEpoavaId id) {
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
