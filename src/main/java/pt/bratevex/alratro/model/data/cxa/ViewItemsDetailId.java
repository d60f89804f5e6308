/*
 * Embeddable two-column key of account number and account item, used by ViewItemsDetail. Equality
 * and hash code both use exactly these two fields, so two keys with the same values count as the
 * same row, and toString reuses the colon-joined text form.
 */
package pt.bratevex.alratro.model.data.cxa;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import pt.bratevex.dif.model.utils.AbstractBeanAttributes;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Composite id.
 */
@Embeddable
public class ViewItemsDetailId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "NR_CONTA")
	private Long numberConta;

	@Column(name = "ITEM_CONTA")
	private Long itemConta;

	@Override
	public boolean equals(Object other) {
		// instanceof is false for null, so equals(null) returns false without a separate check.
		if (!(other instanceof ViewItemsDetailId))
			return false;
		ViewItemsDetailId that = (ViewItemsDetailId) other;
		return Objects.equals(numberConta, that.numberConta) && Objects.equals(itemConta, that.itemConta);
	}

	@Override
	public int hashCode() {
		return Objects.hash(numberConta, itemConta);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// The item number comes first and the account number second: for itemConta 3 and
		// numberConta 120 the result is the asString text of 3, a colon, then the asString text of
		// 120.
		return AbstractBeanAttributes.asString(itemConta) + ":" + AbstractBeanAttributes.asString(numberConta);
	}

	@Override
	public String toString() {
		return getIdAsString();
	}

	public Long getNumberConta() {
		return numberConta;
	}

	public Long getItemConta() {
		return itemConta;
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String NUMBERCONTA() {
			return buildPath("numberConta");
		}
	}
}
