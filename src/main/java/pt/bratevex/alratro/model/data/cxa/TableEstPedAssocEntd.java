/*
 * Maps a table of rows that carry only an assigned numeric id, and exposes a data-set accessor and
 * a Relations helper for building property paths in queries. FK() starts a path with a null
 * prefix, and ID() then names the id property from that point.
 */
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Estado de um pedido de associacao a uma entidade.
 */
@Entity
@Table(name = "TBEST_PED_ASSOC_ENTD")
public class TableEstPedAssocEntd extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * No generator is declared, so the id must be set with setId before a new row is persisted.
	 */
	@Id
	@Column(name = "ID")
	private Long id;

	public static HibernateDataSet<TableEstPedAssocEntd> getDataSetInstance() {
		return ALRATROFactory.dataSet(TableEstPedAssocEntd.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String ID() {
			return buildPath("id");
		}
	}
}
