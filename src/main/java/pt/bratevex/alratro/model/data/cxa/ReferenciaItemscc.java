/*
 * Maps a REFERENCIA_ITEMSCC row, which pairs a payment reference with an account item through the
 * three-part ReferenciaItemsccId key. The Referencias row is exposed as a lazy link.
 */
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Referencia de pagamento de um item de conta corrente.
 */
@Entity
@Table(name = "REFERENCIA_ITEMSCC")
public class ReferenciaItemscc extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ReferenciaItemsccId id;

	/**
	 * ID_REFERENCIA is part of the id, so this link is read-only and the column is written only
	 * through the id.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_REFERENCIA", insertable = false, updatable = false)
	private Referencias referencias;

	public ReferenciaItemsccId getId() {
		return id;
	}

	public void setId(ReferenciaItemsccId id) {
		this.id = id;
	}

	public Referencias getReferencias() {
		return referencias;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}
	}
}
