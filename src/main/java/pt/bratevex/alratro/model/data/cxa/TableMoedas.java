/*
 * Read-only mapping of a table with an assigned numeric code and a text description. Only getters
 * exist, so in this code rows are read, never built. FK() returns a Relations rooted at this
 * entity, and CODEMOEDA() yields the key's property path for query criteria.
 */
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Moeda.
 */
@Entity
@Table(name = "TBMOEDAS")
public class TableMoedas extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_MOEDA")
	private Long codeMoeda;

	@Column(name = "DS_MOEDA")
	private String descMoeda;

	public Long getCodeMoeda() {
		return codeMoeda;
	}

	public String getDescMoeda() {
		return descMoeda;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODEMOEDA() {
			return buildPath("codeMoeda");
		}
	}
}
