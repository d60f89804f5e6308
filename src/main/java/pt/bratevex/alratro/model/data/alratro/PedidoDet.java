/*
 * Holds one row of PEDIDO_DET: a single field change belonging to a Pedido. It names the affected
 * table and column, an update condition, and the current and new values. Every value is a String,
 * so whatever type the target column has, the new value is held here as text. The owning Pedido is
 * linked many-to-one and loaded lazily. FK() yields a root relation path with no further
 * navigation.
 */
package pt.bratevex.alratro.model.data.alratro;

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

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Campo alterado por um pedido: tabela, campo, condicao, valor actual e novo.
 */
@Entity
@Table(name = "PEDIDO_DET")
public class PedidoDet extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_PEDIDO_DET")
	@SequenceGenerator(name = "SEQ_PEDIDO_DET", sequenceName = "SEQ_PEDIDO_DET", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@Column(name = "TABELA")
	private String tabela;

	@Column(name = "CAMPO")
	private String campo;

	/**
	 * The condition text is stored as given; nothing in this class checks or parses it.
	 */
	@Column(name = "COND_UPDATE")
	private String condUpdate;

	@Column(name = "DS_ACTUAL")
	private String descActual;

	@Column(name = "VL_NOVO")
	private String vlNovo;

	@Column(name = "DS_NOVO")
	private String descNovo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_PEDIDO")
	private Pedido pedido;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTabela() {
		return tabela;
	}

	public void setTabela(String tabela) {
		this.tabela = tabela;
	}

	public String getCampo() {
		return campo;
	}

	public void setCampo(String campo) {
		this.campo = campo;
	}

	public String getCondUpdate() {
		return condUpdate;
	}

	public void setCondUpdate(String condUpdate) {
		this.condUpdate = condUpdate;
	}

	public String getDescActual() {
		return descActual;
	}

	public void setDescActual(String descActual) {
		this.descActual = descActual;
	}

	public String getVlNovo() {
		return vlNovo;
	}

	public void setVlNovo(String vlNovo) {
		this.vlNovo = vlNovo;
	}

	public String getDescNovo() {
		return descNovo;
	}

	public void setDescNovo(String descNovo) {
		this.descNovo = descNovo;
	}

	public Pedido getPedido() {
		return pedido;
	}

	public void setPedido(Pedido pedido) {
		this.pedido = pedido;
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
