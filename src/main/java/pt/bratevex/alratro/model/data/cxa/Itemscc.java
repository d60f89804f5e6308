/*
 * Maps one ITEMSCC row: an item keyed by the composite ItemsccId, made of account number and item
 * number. The row holds a description, a type code, a billed flag, a total and a timestamp. It
 * also has lazy many-to-one links to Contascorrentes, TableMoedas, TableIvas, Ifinanceira and
 * TableLectivo. Only the id has a setter; the other values are read as Hibernate fills them. FK()
 * starts a Relations builder with paths into the id and each linked type, and Fields names the six
 * plain column properties.
 */
package pt.bratevex.alratro.model.data.cxa;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Item de uma conta corrente.
 */
@Entity
@Table(name = "ITEMSCC")
public class Itemscc extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * The key lives in the embedded ItemsccId, whose NR_CONTA and ITEM_CONTA columns are written
	 * with the row.
	 */
	@EmbeddedId
	private ItemsccId id;

	@Column(name = "NR_ITEM")
	private Long numberItem;

	@Column(name = "DS_ITEM")
	private String descItem;

	@Column(name = "CD_TIPO_ITEM")
	private String codeTipoItem;

	@Column(name = "ITEM_FACTURADO")
	private String itemFacturado;

	/**
	 * BigDecimal keeps the total exact, without the rounding a double would bring.
	 */
	@Column(name = "VL_TOTAL")
	private BigDecimal vlTotal;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_AUTOMATICA")
	private Date dateAutomatica;

	/**
	 * NR_CONTA is already mapped by the id, so this link is marked insertable and updatable false.
	 * The column is written only through id.numberConta, and the account link only reflects what
	 * the id holds.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "NR_CONTA", insertable = false, updatable = false)
	private Contascorrentes contascorrentes;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_MOEDA")
	private TableMoedas tableMoedas;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_IVA")
	private TableIvas tableIvas;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_IFINANCEIRA")
	private Ifinanceira ifinanceira;

	/**
	 * TableLectivo is keyed by text, as PedAssocEntd's String id helpers show; here it is reached
	 * through the CD_LECT_ALU column.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECT_ALU")
	private TableLectivo tableLectivoByCdLectAlu;

	public static HibernateDataSet<Itemscc> getDataSetInstance() {
		return ALRATROFactory.dataSet(Itemscc.class);
	}

	public ItemsccId getId() {
		return id;
	}

	public void setId(ItemsccId id) {
		this.id = id;
	}

	public Long getNumberItem() {
		return numberItem;
	}

	public String getDescItem() {
		return descItem;
	}

	public String getCodeTipoItem() {
		return codeTipoItem;
	}

	public String getItemFacturado() {
		return itemFacturado;
	}

	public BigDecimal getVlTotal() {
		return vlTotal;
	}

	public Date getDateAutomatica() {
		return dateAutomatica;
	}

	public Contascorrentes getContascorrentes() {
		return contascorrentes;
	}

	public TableMoedas getTableMoedas() {
		return tableMoedas;
	}

	public TableIvas getTableIvas() {
		return tableIvas;
	}

	public Ifinanceira getIfinanceira() {
		return ifinanceira;
	}

	public TableLectivo getTableLectivoByCdLectAlu() {
		return tableLectivoByCdLectAlu;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public Contascorrentes.Relations contascorrentes() {
			return new Contascorrentes.Relations(buildPath("contascorrentes"));
		}

		public ItemsccId.Relations id() {
			return new ItemsccId.Relations(buildPath("id"));
		}

		public Ifinanceira.Relations ifinanceira() {
			return new Ifinanceira.Relations(buildPath("ifinanceira"));
		}

		public TableIvas.Relations tableIvas() {
			return new TableIvas.Relations(buildPath("tableIvas"));
		}

		public TableLectivo.Relations tableLectivoByCdLectAlu() {
			return new TableLectivo.Relations(buildPath("tableLectivoByCdLectAlu"));
		}

		public TableMoedas.Relations tableMoedas() {
			return new TableMoedas.Relations(buildPath("tableMoedas"));
		}
	}

	public static class Fields {

		/**
		 * Builds a new array on each call, so a caller may change it freely. It names only the six
		 * plain columns, in declaration order, and leaves out the id and the relations.
		 */
		public static String[] values() {
			return new String[] {"numberItem", "descItem", "codeTipoItem", "itemFacturado", "vlTotal", "dateAutomatica"};
		}
	}
}
