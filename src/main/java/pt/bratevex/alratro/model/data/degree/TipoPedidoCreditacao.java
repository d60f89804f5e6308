/*
 * Maps a request type with a name, a description, a value and a text active flag. Requests reach
 * it through PedidoCreditacao.tipoPedidoCreditacao. Every column except the active flag has a
 * setter, and Relations exposes paths for the id and the name.
 */
package pt.bratevex.alratro.model.data.degree;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Tipo de pedido de creditacao.
 */
@Entity
@Table(name = "TIPO_PEDIDO_CREDITACAO")
public class TipoPedidoCreditacao extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned id with no generator, so it must be set before a new type is persisted.
	 */
	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "NOME")
	private String nome;

	@Column(name = "DESCRICAO")
	private String descricao;

	/**
	 * BigDecimal keeps the amount exact, with no binary rounding of decimal values.
	 */
	@Column(name = "VALOR")
	private BigDecimal valor;

	@Column(name = "ATIVO")
	private String ativo;

	public static HibernateDataSet<TipoPedidoCreditacao> getDataSetInstance() {
		return ALRATROFactory.dataSet(TipoPedidoCreditacao.class);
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

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	/**
	 * No setter pairs with this getter, so the flag is only read from stored rows.
	 */
	public String getAtivo() {
		return ativo;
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
		 * From FK() the prefix is null. When reached through
		 * PedidoCreditacao.Relations.tipoPedidoCreditacao(), these methods continue the path
		 * passed in.
		 */
		public String ID() {
			return buildPath("id");
		}

		public String NOME() {
			return buildPath("nome");
		}
	}
}
