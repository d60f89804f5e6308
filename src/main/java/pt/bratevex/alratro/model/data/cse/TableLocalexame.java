/*
 * Maps TBLOCALEXAME, the exam locations, to a bean with a numeric key and a description, both
 * readable only through getters. Its Relations, reached through FK(), offers a path only for the
 * description and none for the key.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Local de exame.
 */
@Entity
@Table(name = "TBLOCALEXAME")
public class TableLocalexame extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_LOCAL")
	private Long codeLocal;

	@Column(name = "DS_LOCAL")
	private String descLocal;

	public Long getCodeLocal() {
		return codeLocal;
	}

	public String getDescLocal() {
		return descLocal;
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
		 * Gives the name of the description property through buildPath, for filtering or sorting
		 * on it.
		 */
		public String DESCLOCAL() {
			return buildPath("descLocal");
		}
	}
}
