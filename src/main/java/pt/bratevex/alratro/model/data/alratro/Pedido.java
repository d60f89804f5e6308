/*
 * Holds one row of PEDIDO: a request record with a text key, description, state, type, timestamp
 * and notes, and no associations of its own. Its generated primary key is separate from the
 * idPedido text column. PedidoDet rows point to it through their own join column. FK() gives the
 * root relation path, whose Relations adds no navigation methods.
 */
package pt.bratevex.alratro.model.data.alratro;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Pedido (por exemplo de alteracao de dados) com o seu estado.
 */
@Entity
@Table(name = "PEDIDO")
public class Pedido extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Drawn from SEQ_PEDIDO one value per insert, and this is the column that PedidoDet's
	 * ID_PEDIDO join refers to.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_PEDIDO")
	@SequenceGenerator(name = "SEQ_PEDIDO", sequenceName = "SEQ_PEDIDO", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	/**
	 * A text column distinct from the generated id, and nothing in this class keeps it unique or
	 * filled.
	 */
	@Column(name = "ID_PEDIDO")
	private String idPedido;

	@Column(name = "DS_PEDIDO")
	private String descPedido;

	@Column(name = "ESTADO")
	private String estado;

	@Column(name = "TIPO_PEDIDO")
	private String tipoPedido;

	/**
	 * TIMESTAMP keeps both the date and the time of day when the value is stored.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_PEDIDO")
	private Date datePedido;

	@Column(name = "OBSERVACOES")
	private String observacoes;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getIdPedido() {
		return idPedido;
	}

	public void setIdPedido(String idPedido) {
		this.idPedido = idPedido;
	}

	public String getDescPedido() {
		return descPedido;
	}

	public void setDescPedido(String descPedido) {
		this.descPedido = descPedido;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getTipoPedido() {
		return tipoPedido;
	}

	public void setTipoPedido(String tipoPedido) {
		this.tipoPedido = tipoPedido;
	}

	public Date getDatePedido() {
		return datePedido;
	}

	public void setDatePedido(Date datePedido) {
		this.datePedido = datePedido;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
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
