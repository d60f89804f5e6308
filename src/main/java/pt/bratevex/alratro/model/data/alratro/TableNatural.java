/*
 * Maps TBNATURAL rows to a read-only entity with a numeric key and a description. FK() and
 * Relations give the key's property path, CODENATURAL(), for use in queries or joins from other
 * entities.
 */
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Naturalidade (freguesia).
 */
@Entity
@Table(name = "TBNATURAL")
public class TableNatural extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_NATURAL")
	private Long codeNatural;

	@Column(name = "DS_NATURAL")
	private String descNatural;

	public Long getCodeNatural() {
		return codeNatural;
	}

	public String getDescNatural() {
		return descNatural;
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
		 * The path names the Java field codeNatural, not the column CD_NATURAL, so it must follow
		 * any rename of the field.
		 */
		public String CODENATURAL() {
			return buildPath("codeNatural");
		}
	}
}
