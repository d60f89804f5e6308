/*
 * Read-only holder for a TBARQBI row, pairing a numeric code with its description. The key is
 * assigned, not generated, and only getters are exposed. FK() gives a root relation path with no
 * navigation.
 */
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Arquivo de identificacao.
 */
@Entity
@Table(name = "TBARQBI")
public class TableArqbi extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * No generator is declared, so the code must already be set on any row this class reads or
	 * writes, and this class offers no setter for it.
	 */
	@Id
	@Column(name = "CD_ARQ_BI")
	private Long codeArqBi;

	@Column(name = "DS_ARQ_BI")
	private String descArqBi;

	public Long getCodeArqBi() {
		return codeArqBi;
	}

	public String getDescArqBi() {
		return descArqBi;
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
