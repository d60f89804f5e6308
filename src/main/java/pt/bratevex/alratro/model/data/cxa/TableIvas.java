/*
 * Read-only mapping of a table keyed by an assigned numeric code: the class offers only a getter
 * and a Relations helper whose CODEIVA() gives the path of that key for queries, starting from the
 * root when reached through FK().
 */
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Taxa de IVA.
 */
@Entity
@Table(name = "TBIVAS")
public class TableIvas extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_IVA")
	private Long codeIva;

	public Long getCodeIva() {
		return codeIva;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODEIVA() {
			return buildPath("codeIva");
		}
	}
}
