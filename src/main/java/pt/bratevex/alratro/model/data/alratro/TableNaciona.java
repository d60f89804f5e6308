/*
 * Maps TBNACIONA rows to a read-only nationality and country entity keyed by CD_NACIONA.
 * getDataSetInstance hands out the factory's data set for this class, and Relations supplies query
 * paths for the code, the country name and ISO. Fields lists the property names for callers that
 * need them as strings.
 */
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Nacionalidade / pais.
 */
@Entity
@Table(name = "TBNACIONA")
public class TableNaciona extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_NACIONA")
	private Long codeNaciona;

	@Column(name = "DS_NACIONA")
	private String descNaciona;

	@Column(name = "DS_PAIS")
	private String descPais;

	@Column(name = "ISO")
	private String iso;

	@Column(name = "CD_PUBLICO")
	private String codePublico;

	/**
	 * Delegates to ALRATROFactory.dataSet with this class literal; no state is kept here.
	 */
	public static HibernateDataSet<TableNaciona> getDataSetInstance() {
		return ALRATROFactory.dataSet(TableNaciona.class);
	}

	public Long getCodeNaciona() {
		return codeNaciona;
	}

	public String getDescNaciona() {
		return descNaciona;
	}

	public String getDescPais() {
		return descPais;
	}

	public String getIso() {
		return iso;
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

		public String CODENACIONA() {
			return buildPath("codeNaciona");
		}

		public String DESCPAIS() {
			return buildPath("descPais");
		}

		public String ISO() {
			return buildPath("iso");
		}
	}

	public static class Fields {

		/**
		 * Builds a new array on each call, so a caller may change it without affecting others. The
		 * five names follow the order in which the fields are declared, and they must be kept in
		 * step with the field names if a field is renamed.
		 */
		public static String[] values() {
			return new String[] {"codeNaciona", "descNaciona", "descPais", "iso", "codePublico"};
		}
	}
}
