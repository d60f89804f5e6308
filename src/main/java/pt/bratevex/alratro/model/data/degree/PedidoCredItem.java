/*
 * Maps one item of a credit request: its state, description and unit value, the parent request,
 * the item type, a TableInstProv link, and two child collections of destination and origin units.
 * Children point back through their own pedidoCredItem field, which owns those links, so the
 * item's sets are the read side of them. getInstance and getDataSetInstance reach rows through
 * ALRATROFactory. Relations builds query paths that continue into the parent, the type and both
 * child collections.
 */
package pt.bratevex.alratro.model.data.degree;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.alratro.TableInstProv;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Item de um pedido de creditacao.
 */
@Entity
@Table(name = "PEDIDO_CRED_ITEM")
public class PedidoCredItem extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * allocationSize 1 makes each new row draw one value straight from the database sequence, so
	 * no block of ids is reserved in memory.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_PEDIDO_CRED_ITEM")
	@SequenceGenerator(name = "SEQ_PEDIDO_CRED_ITEM", sequenceName = "SEQ_PEDIDO_CRED_ITEM", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@Column(name = "ESTADO")
	private String estado;

	@Column(name = "DESCRICAO")
	private String descricao;

	@Column(name = "VALOR_UNITARIO")
	private BigDecimal valorUnitario;

	/**
	 * Lazy: the parent request is loaded only when it is first accessed, which needs an open
	 * session at that time.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_PEDIDO")
	private PedidoCreditacao pedidoCreditacao;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_TIPO_ITEM")
	private TipoPedidoCredItem tipoPedidoCredItem;

	/**
	 * mappedBy means the foreign key is written from PedidoCredItemUc.pedidoCredItem, so adding an
	 * object to this set alone does not link it in the database.
	 */
	@OneToMany(mappedBy = "pedidoCredItem")
	private Set<PedidoCredItemUc> pedidoCredItemUcs = new HashSet<PedidoCredItemUc>();

	@OneToMany(mappedBy = "pedidoCredItem")
	private Set<PedidoCredItemUcOrigem> pedidoCredItemUcOrigems = new HashSet<PedidoCredItemUcOrigem>();

	/**
	 * Has only a getter here, so the value comes from the stored row.
	 */
	@Column(name = "ORIGEM_A_S_CUR")
	private Long origemASCur;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_INST_PROV")
	private TableInstProv tableInstProv;

	/** The row with the id, or null. */
	public static PedidoCredItem getInstance(Long id) {
		// A null id returns null without touching the session. Otherwise the session's get reads
		// the row, and it also yields null when no row has that id.
		return id == null ? null : ALRATROFactory.getSession(null).get(PedidoCredItem.class, id);
	}

	public static HibernateDataSet<PedidoCredItem> getDataSetInstance() {
		return ALRATROFactory.dataSet(PedidoCredItem.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public BigDecimal getValorUnitario() {
		return valorUnitario;
	}

	public void setValorUnitario(BigDecimal valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public PedidoCreditacao getPedidoCreditacao() {
		return pedidoCreditacao;
	}

	public void setPedidoCreditacao(PedidoCreditacao pedidoCreditacao) {
		this.pedidoCreditacao = pedidoCreditacao;
	}

	public TipoPedidoCredItem getTipoPedidoCredItem() {
		return tipoPedidoCredItem;
	}

	public void setTipoPedidoCredItem(TipoPedidoCredItem tipoPedidoCredItem) {
		this.tipoPedidoCredItem = tipoPedidoCredItem;
	}

	public Set<PedidoCredItemUc> getPedidoCredItemUcs() {
		return pedidoCredItemUcs;
	}

	public Set<PedidoCredItemUcOrigem> getPedidoCredItemUcOrigems() {
		return pedidoCredItemUcOrigems;
	}

	public Long getOrigemASCur() {
		return origemASCur;
	}

	public TableInstProv getTableInstProv() {
		return tableInstProv;
	}

	public void setTableInstProv(TableInstProv tableInstProv) {
		this.tableInstProv = tableInstProv;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		/**
		 * Each of these passes the path built so far, extended by the property name, into the
		 * target entity's Relations, so further calls continue from that association.
		 */
		public PedidoCredItemUcOrigem.Relations pedidoCredItemUcOrigems() {
			return new PedidoCredItemUcOrigem.Relations(buildPath("pedidoCredItemUcOrigems"));
		}

		public PedidoCredItemUc.Relations pedidoCredItemUcs() {
			return new PedidoCredItemUc.Relations(buildPath("pedidoCredItemUcs"));
		}

		public PedidoCreditacao.Relations pedidoCreditacao() {
			return new PedidoCreditacao.Relations(buildPath("pedidoCreditacao"));
		}

		public TipoPedidoCredItem.Relations tipoPedidoCredItem() {
			return new TipoPedidoCredItem.Relations(buildPath("tipoPedidoCredItem"));
		}

		public String ID() {
			return buildPath("id");
		}
	}
}
