/*
 * Holds a TBCLAARM_SERESP row: an assigned numeric id, a description and a lazy link to a
 * TablePostoMilitar row. The link can be read as an entity or as its key. It can be set only from
 * a key, which fetches the row at once. FK() starts a path that can continue into
 * TablePostoMilitar's relations.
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
 * Classe, arma ou servico militar.
 */
@Entity
@Table(name = "TBCLAARM_SERESP")
public class TableClaarmSeresp extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned key with no generator, so setId must be called before an insert.
	 */
	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "DESCRICAO")
	private String descricao;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_POSTO_MILITAR")
	private TablePostoMilitar tablePostoMilitar;

	/**
	 * Obtains the data set for this class from ALRATROFactory.
	 */
	public static HibernateDataSet<TableClaarmSeresp> getDataSetInstance() {
		return ALRATROFactory.dataSet(TableClaarmSeresp.class);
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

	public TablePostoMilitar getTablePostoMilitar() {
		return tablePostoMilitar;
	}

	/**
	 * Returns null when no posto is linked.
	 */
	public Long getTablePostoMilitarId() {
		return tablePostoMilitar == null ? null : tablePostoMilitar.getId();
	}

	/**
	 * A null id clears the link. Otherwise the row is fetched now, and an id with no row leaves
	 * the link null.
	 */
	public void setTablePostoMilitarInstanceFromId(Long id) {
		this.tablePostoMilitar = id == null ? null : ALRATROFactory.getSession(null).get(TablePostoMilitar.class, id);
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public TablePostoMilitar.Relations tablePostoMilitar() {
			return new TablePostoMilitar.Relations(buildPath("tablePostoMilitar"));
		}
	}
}
