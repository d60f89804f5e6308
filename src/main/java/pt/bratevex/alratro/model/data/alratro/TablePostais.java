/*
 * Maps TBPOSTAIS rows to an entity whose key is the two-column TablePostaisId, plus a description
 * and CD_PUBLICO. Relations.id() hands a path prefixed with id to TablePostaisId.Relations, so
 * CODEPOSTAL() and CODESUBCOD() on it give paths into the composite key.
 */
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Codigo postal.
 */
@Entity
@Table(name = "TBPOSTAIS")
public class TablePostais extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Both key columns live in the embedded object, so a lookup by key needs a TablePostaisId with
	 * both parts set.
	 */
	@EmbeddedId
	private TablePostaisId id;

	@Column(name = "DS_POSTAL")
	private String descPostal;

	@Column(name = "CD_PUBLICO")
	private String codePublico;

	public TablePostaisId getId() {
		return id;
	}

	public void setId(TablePostaisId id) {
		this.id = id;
	}

	public String getDescPostal() {
		return descPostal;
	}

	public String getCodePublico() {
		return codePublico;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public TablePostaisId.Relations id() {
			return new TablePostaisId.Relations(buildPath("id"));
		}
	}
}
