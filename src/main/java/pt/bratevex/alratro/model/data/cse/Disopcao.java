/*
 * Maps DISOPCAO rows, each one course unit within one option group, to an entity keyed by
 * DisopcaoId with a decimal credit value. Its links to TableGrupos and TableDiscip reuse the key
 * columns and are read-only. Relations chains into the paths of both tables for queries.
 */
package pt.bratevex.alratro.model.data.cse;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Opcao de um grupo de opcoes.
 */
@Entity
@Table(name = "DISOPCAO")
public class Disopcao extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private DisopcaoId id;

	/**
	 * BigDecimal keeps the exact decimal value of NR_CRE_EUR, avoiding the rounding a double would
	 * bring to fractional credits.
	 */
	@Column(name = "NR_CRE_EUR")
	private BigDecimal numberCreEur;

	/**
	 * CD_GRUPO and CD_DISCIP belong to the embedded key, so these links are mapped read-only and
	 * the stored column values come from id.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_GRUPO", insertable = false, updatable = false)
	private TableGrupos tableGrupos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_DISCIP", insertable = false, updatable = false)
	private TableDiscip tableDiscip;

	public static HibernateDataSet<Disopcao> getDataSetInstance() {
		return ALRATROFactory.dataSet(Disopcao.class);
	}

	public DisopcaoId getId() {
		return id;
	}

	public void setId(DisopcaoId id) {
		this.id = id;
	}

	public BigDecimal getNumberCreEur() {
		return numberCreEur;
	}

	public void setNumberCreEur(BigDecimal numberCreEur) {
		this.numberCreEur = numberCreEur;
	}

	public TableGrupos getTableGrupos() {
		return tableGrupos;
	}

	public Long getTableGruposId() {
		return tableGrupos == null ? null : tableGrupos.getCodeGrupo();
	}

	public void setTableGruposInstanceFromId(Long id) {
		// Session.get queries at once and yields null when no group with that id exists. A null id
		// clears the field without running a query.
		this.tableGrupos = id == null ? null : ALRATROFactory.getSession(null).get(TableGrupos.class, id);
	}

	public TableDiscip getTableDiscip() {
		return tableDiscip;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public TableDiscip.Relations tableDiscip() {
			return new TableDiscip.Relations(buildPath("tableDiscip"));
		}

		public TableGrupos.Relations tableGrupos() {
			return new TableGrupos.Relations(buildPath("tableGrupos"));
		}
	}
}
