/*
 * Maps a TBDISCIP row, keyed by the single discip code, with its description. Plandisc reaches it
 * through CD_DISCIP, and Relations yields paths to both properties for queries.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Unidade curricular.
 */
@Entity
@Table(name = "TBDISCIP")
public class TableDiscip extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_DISCIP")
	private Long codeDiscip;

	/**
	 * Can be read through getDescDiscip; no setter is declared here.
	 */
	@Column(name = "DS_DISCIP")
	private String descDiscip;

	public Long getCodeDiscip() {
		return codeDiscip;
	}

	public void setCodeDiscip(Long codeDiscip) {
		this.codeDiscip = codeDiscip;
	}

	public String getDescDiscip() {
		return descDiscip;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODEDISCIP() {
			return buildPath("codeDiscip");
		}

		public String DESCDISCIP() {
			return buildPath("descDiscip");
		}
	}
}
