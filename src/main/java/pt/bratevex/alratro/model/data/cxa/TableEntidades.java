package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Entidade (pagadora, parceira).
 */
@Entity
@Table(name = "TBENTIDADES")
public class TableEntidades extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_ENTIDAD")
	private Long codeEntidad;

	@Column(name = "NM_ENTIDAD")
	private String nameEntidad;

	public static HibernateDataSet<TableEntidades> getDataSetInstance() {
		return ALRATROFactory.dataSet(TableEntidades.class);
	}

	public Long getCodeEntidad() {
		return codeEntidad;
	}

	public String getNameEntidad() {
		return nameEntidad;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String CODEENTIDAD() {
			return buildPath("codeEntidad");
		}
	}

	public static class Fields {

		public static String[] values() {
			return new String[] {"codeEntidad", "nameEntidad"};
		}
	}
}
