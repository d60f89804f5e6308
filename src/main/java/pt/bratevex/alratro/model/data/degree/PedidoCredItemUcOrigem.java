/*
 * Maps an origin unit of a credit-request item, keeping its name, its ECTS value and a lazy link
 * to the item. The link can be set from a loaded item or from an id. Relations lets a query path
 * step from here into the item's own relations, and Fields lists the plain column names.
 */
package pt.bratevex.alratro.model.data.degree;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Unidade curricular de origem (feita noutra instituicao) de um item de creditacao.
 */
@Entity
@Table(name = "PEDIDO_CRED_ITEM_UC_ORIG")
public class PedidoCredItemUcOrigem extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * One sequence value is drawn per new row because allocationSize is 1.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_PEDIDO_CRED_ITEM_UC_ORIG")
	@SequenceGenerator(name = "SEQ_PEDIDO_CRED_ITEM_UC_ORIG", sequenceName = "SEQ_PEDIDO_CRED_ITEM_UC_ORIG", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@Column(name = "NOME")
	private String nome;

	@Column(name = "ECTS")
	private BigDecimal ects;

	/**
	 * This side owns the ID_ITEM foreign key, so setting this field is what attaches the row to an
	 * item. The item's pedidoCredItemUcOrigems set only mirrors this link.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_ITEM")
	private PedidoCredItem pedidoCredItem;

	public static HibernateDataSet<PedidoCredItemUcOrigem> getDataSetInstance() {
		return ALRATROFactory.dataSet(PedidoCredItemUcOrigem.class);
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

	public BigDecimal getEcts() {
		return ects;
	}

	public void setEcts(BigDecimal ects) {
		this.ects = ects;
	}

	public PedidoCredItem getPedidoCredItem() {
		return pedidoCredItem;
	}

	public void setPedidoCredItemInstanceFromId(Long id) {
		// Null clears the link. Otherwise get reads the item and yields null when the id is
		// unknown, which clears the link too.
		this.pedidoCredItem = id == null ? null : ALRATROFactory.getSession(null).get(PedidoCredItem.class, id);
	}

	/** Links the request item (the grid sets it on a new origin UC). */
	public void setPedidoCredItem(PedidoCredItem pedidoCredItem) {
		this.pedidoCredItem = pedidoCredItem;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public PedidoCredItem.Relations pedidoCredItem() {
			return new PedidoCredItem.Relations(buildPath("pedidoCredItem"));
		}
	}

	public static class Fields {

		/**
		 * Leaves out the item link, and builds a fresh array on each call.
		 */
		public static String[] values() {
			return new String[] {"id", "nome", "ects"};
		}
	}
}
