/*
 * Three-part composite key of ReferenciaItemscc: reference id, account number and item number.
 * Keys are compared by value and print as colon-joined text.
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
public class ReferenciaItemsccId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Column(name = "ID_REFERENCIA")
	private Long idReferencia;

	@Column(name = "NR_CONTA")
	private Long numberConta;

	@Column(name = "ITEM_CONTA")
	private Long itemConta;

	@Override
	public boolean equals(Object other) {
		// Two keys are equal only when all three parts match, with null matching null. Null or
		// another type gives false.
		if (!(other instanceof ReferenciaItemsccId))
			return false;
		ReferenciaItemsccId that = (ReferenciaItemsccId) other;
		return Objects.equals(idReferencia, that.idReferencia) && Objects.equals(numberConta, that.numberConta) && Objects.equals(itemConta, that.itemConta);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal keys share a hash.
		return Objects.hash(idReferencia, numberConta, itemConta);
	}

	/** The values in the order of the property names, joined by ':' (the text form the queries accept). */
	public String getIdAsString() {
		// Alphabetical property order gives idReferencia, itemConta, numberConta, which differs
		// from the field order. For example, reference 7, item 3 and account 120 give "7:3:120".
		return AbstractBeanAttributes.asString(idReferencia) + ":" + AbstractBeanAttributes.asString(itemConta) + ":" + AbstractBeanAttributes.asString(numberConta);
	}

	@Override
	public String toString() {
		return getIdAsString();
	}

	public Long getIdReferencia() {
		return idReferencia;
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
	}
}
