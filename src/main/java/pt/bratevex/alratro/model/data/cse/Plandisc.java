/*
 * Maps a PLANDISC row, keyed by curso, plano, ramo and discip, with a BigDecimal credit figure, a
 * duracao code and lazy links to the discip table, a tipdis row and the Ramos row. The discip and
 * ramo links reuse key columns and are read only. The tipdis link owns CD_TIPDIS and can be set.
 * Relations gives query paths into the id and the discip table.
 */
package pt.bratevex.alratro.model.data.cse;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Unidade curricular de um plano de estudos (curso, plano, ramo).
 */
@Entity
@Table(name = "PLANDISC")
public class Plandisc extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private PlandiscId id;

	/**
	 * BigDecimal keeps the column's decimal value exactly, with no floating-point rounding.
	 */
	@Column(name = "NR_CRE_EUR")
	private BigDecimal numberCreEur;

	/**
	 * CD_DISCIP is part of the id, so it is read only here; the id's codeDiscip decides the stored
	 * value.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_DISCIP", insertable = false, updatable = false)
	private TableDiscip tableDiscip;

	/**
	 * This link is writable: setTableTipdis changes CD_TIPDIS on the next flush, and null clears
	 * it.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_TIPDIS")
	private TableTipdis tableTipdis;

	@Column(name = "CD_DUR_INSCRICAO")
	private String codeDurInscricao;

	/**
	 * Uses the same curso, plano and ramo columns as the id, so it is read only and refers to the
	 * ramo named by those three key values.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO", insertable = false, updatable = false), @JoinColumn(name = "CD_PLANO", referencedColumnName = "CD_PLANO", insertable = false, updatable = false), @JoinColumn(name = "CD_RAMO", referencedColumnName = "CD_RAMO", insertable = false, updatable = false)})
	private Ramos ramos;

	public static HibernateDataSet<Plandisc> getDataSetInstance() {
		return ALRATROFactory.dataSet(Plandisc.class);
	}

	public PlandiscId getId() {
		return id;
	}

	public void setId(PlandiscId id) {
		this.id = id;
	}

	public BigDecimal getNumberCreEur() {
		return numberCreEur;
	}

	public void setNumberCreEur(BigDecimal numberCreEur) {
		this.numberCreEur = numberCreEur;
	}

	public TableDiscip getTableDiscip() {
		return tableDiscip;
	}

	public TableTipdis getTableTipdis() {
		return tableTipdis;
	}

	public void setTableTipdis(TableTipdis tableTipdis) {
		this.tableTipdis = tableTipdis;
	}

	public Long getTableTipdisId() {
		// Returns null when no tipdis is linked instead of throwing.
		return tableTipdis == null ? null : tableTipdis.getCodeTipdis();
	}

	public String getCodeDurInscricao() {
		return codeDurInscricao;
	}

	public Ramos getRamos() {
		return ramos;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public PlandiscId.Relations id() {
			return new PlandiscId.Relations(buildPath("id"));
		}

		public TableDiscip.Relations tableDiscip() {
			return new TableDiscip.Relations(buildPath("tableDiscip"));
		}
	}
}
