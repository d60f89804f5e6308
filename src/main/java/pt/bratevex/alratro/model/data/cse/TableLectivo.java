/*
 * Maps TBLECTIVO, the school years, to a bean keyed by a String code rather than a number, and is
 * the one table class here with a setter for its key. getDataSetInstance() hands back the
 * factory's HibernateDataSet for this class, and FK()/Relations give the key's property name for
 * queries.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Ano lectivo.
 */
@Entity
@Table(name = "TBLECTIVO")
public class TableLectivo extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_LECTIVO")
	private String codeLectivo;

	/**
	 * Each call goes back to ALRATROFactory.dataSet with this class, so any reuse of data sets is
	 * left to the factory.
	 */
	public static HibernateDataSet<TableLectivo> getDataSetInstance() {
		return ALRATROFactory.dataSet(TableLectivo.class);
	}

	public String getCodeLectivo() {
		return codeLectivo;
	}

	/**
	 * With no generator declared on the key, the code must be set here before a new row is saved.
	 */
	public void setCodeLectivo(String codeLectivo) {
		this.codeLectivo = codeLectivo;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODELECTIVO() {
			return buildPath("codeLectivo");
		}
	}
}
