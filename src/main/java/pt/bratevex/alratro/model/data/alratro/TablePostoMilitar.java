/*
 * Maps TBPOSTO_MILITAR rows, an ID and a description, to an entity that points lazily at its
 * TableRamoMilitar through ID_RAMO_MILITAR. The id helpers let callers read and set the branch by
 * its key rather than by object. Relations chains into TableRamoMilitar.Relations for query paths
 * across the join.
 */
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Posto militar.
 */
@Entity
@Table(name = "TBPOSTO_MILITAR")
public class TablePostoMilitar extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "DESCRICAO")
	private String descricao;

	/**
	 * The link is lazy, so the branch row is read only when the association is first used, and
	 * that needs an open session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_RAMO_MILITAR")
	private TableRamoMilitar tableRamoMilitar;

	public static HibernateDataSet<TablePostoMilitar> getDataSetInstance() {
		return ALRATROFactory.dataSet(TablePostoMilitar.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public TableRamoMilitar getTableRamoMilitar() {
		return tableRamoMilitar;
	}

	public Long getTableRamoMilitarId() {
		// Yields null when no branch is linked, instead of throwing.
		return tableRamoMilitar == null ? null : tableRamoMilitar.getId();
	}

	public void setTableRamoMilitarInstanceFromId(Long id) {
		// Session.get reads the row at once and stores null when no branch with that id exists. A
		// null id clears the link without running a query.
		this.tableRamoMilitar = id == null ? null : ALRATROFactory.getSession(null).get(TableRamoMilitar.class, id);
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public TableRamoMilitar.Relations tableRamoMilitar() {
			return new TableRamoMilitar.Relations(buildPath("tableRamoMilitar"));
		}

		public String ID() {
			return buildPath("id");
		}
	}
}
