/*
 * Maps an item type for credit requests, with a name, the text columns DISPENSA_NOTA and
 * OBRIGA_NOTA, and lazy links to TableTipdis, TableEpoava and TableTipins. Items reference it
 * through PedidoCredItem.tipoPedidoCredItem. Key getters return the linked code, or null when
 * nothing is linked.
 */
package pt.bratevex.alratro.model.data.degree;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cse.TableEpoava;
import pt.bratevex.alratro.model.data.cse.TableTipdis;
import pt.bratevex.alratro.model.data.cse.TableTipins;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Tipo de item de um pedido de creditacao.
 */
@Entity
@Table(name = "TIPO_PEDIDO_CRED_ITEM")
public class TipoPedidoCredItem extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned id with no generator, so it must be set before a new row is saved.
	 */
	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "NOME")
	private String nome;

	/**
	 * This column and OBRIGA_NOTA are text with getters only, so both are read from the stored
	 * row.
	 */
	@Column(name = "DISPENSA_NOTA")
	private String dispensaNota;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_TIPDIS")
	private TableTipdis tableTipdis;

	@Column(name = "OBRIGA_NOTA")
	private String obrigaNota;

	/**
	 * Two-column join: CD_GRU_AVA and CD_AVALIA must both match a TableEpoava row.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_GRU_AVA", referencedColumnName = "CD_GRU_AVA"), @JoinColumn(name = "CD_AVALIA", referencedColumnName = "CD_AVALIA")})
	private TableEpoava tableEpoava;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_TIP_INS")
	private TableTipins tableTipins;

	public static HibernateDataSet<TipoPedidoCredItem> getDataSetInstance() {
		return ALRATROFactory.dataSet(TipoPedidoCredItem.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getDispensaNota() {
		return dispensaNota;
	}

	public TableTipdis getTableTipdis() {
		return tableTipdis;
	}

	public void setTableTipdis(TableTipdis tableTipdis) {
		this.tableTipdis = tableTipdis;
	}

	/**
	 * Returns the TableTipdis code, or null when none is linked, so the caller needs no null check
	 * on the association.
	 */
	public Long getTableTipdisId() {
		return tableTipdis == null ? null : tableTipdis.getCodeTipdis();
	}

	public String getObrigaNota() {
		return obrigaNota;
	}

	public TableEpoava getTableEpoava() {
		return tableEpoava;
	}

	public TableTipins getTableTipins() {
		return tableTipins;
	}

	/**
	 * Follows the same pattern for TableTipins.
	 */
	public Long getTableTipinsId() {
		return tableTipins == null ? null : tableTipins.getCodeTipins();
	}

	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * Declares no path methods of its own.
	 */
	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}
	}
}
