/*
 * Maps a TBEMOLUMENTOS row to a code and a description, both read-only here, with a Relations
 * builder that offers no property paths of its own.
 */
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Emolumento.
 */
@Entity
@Table(name = "TBEMOLUMENTOS")
public class TableEmolume extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * The code is assigned in the table, not generated, and Hibernate sets both fields directly.
	 */
	@Id
	@Column(name = "CD_EMOLUME")
	private Long codeEmolume;

	@Column(name = "DS_EMOLUME")
	private String descEmolume;

	public Long getCodeEmolume() {
		return codeEmolume;
	}

	public String getDescEmolume() {
		return descEmolume;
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
