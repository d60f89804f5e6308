/*
 * Maps a view row keyed by the composite ViewItemsDetailId, holding an item description and an
 * outstanding amount. Only the id has a setter, so the other columns are filled from the view when
 * a row is read. FK() and PROP() both return a root Relations, whose id() hands the path of "id"
 * to the key's own Relations so key columns can be named from here.
 */
package pt.bratevex.alratro.model.data.cxa;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Itens em divida de uma conta corrente, com o valor que falta pagar (vista do esquema).
 */
@Entity
@Table(name = "VWITEMS_DETAIL")
public class ViewItemsDetail extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ViewItemsDetailId id;

	@Column(name = "DS_ITEM")
	private String descItem;

	@Column(name = "VL_TOTAL_FALTA")
	private BigDecimal vlTotalFalta;

	public ViewItemsDetailId getId() {
		return id;
	}

	public void setId(ViewItemsDetailId id) {
		this.id = id;
	}

	public String getDescItem() {
		return descItem;
	}

	public BigDecimal getVlTotalFalta() {
		return vlTotalFalta;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	/** The paths of the own attributes. */
	public static Relations PROP() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		/**
		 * Chaining FK().id().NUMBERCONTA() reaches the account number inside the embedded key.
		 */
		public ViewItemsDetailId.Relations id() {
			return new ViewItemsDetailId.Relations(buildPath("id"));
		}

		public String VLTOTALFALTA() {
			return buildPath("vlTotalFalta");
		}
	}
}
