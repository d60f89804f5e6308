/*
 * Maps TBTIPDIS, curricular unit types, to a bean with a numeric key and a description, both
 * readable only through getters. FK() starts a Relations with a null path, and it has path
 * accessors for both properties, each handing its field name to buildPath.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Tipo de unidade curricular.
 */
@Entity
@Table(name = "TBTIPDIS")
public class TableTipdis extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_TIPDIS")
	private Long codeTipdis;

	@Column(name = "DS_TIPDIS")
	private String descTipdis;

	public Long getCodeTipdis() {
		return codeTipdis;
	}

	public String getDescTipdis() {
		return descTipdis;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		/**
		 * The key and description paths are built the same way and differ only in the field name
		 * passed.
		 */
		public String CODETIPDIS() {
			return buildPath("codeTipdis");
		}

		public String DESCTIPDIS() {
			return buildPath("descTipdis");
		}
	}
}
