/*
 * Maps a credit request: when it was made, its value, a workflow instance id, links to a
 * candidate, an academic year, a person, a request type and a student, and the set of its items.
 * Associations are set from loaded objects or from keys: the ProxyFromId setters use the session's
 * load and the InstanceFromId setters use get. Matching id getters return only the key, or null
 * when nothing is linked. Relations builds query paths into the candidate, year, type and items.
 */
package pt.bratevex.alratro.model.data.degree;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.data.cse.Alunos;
import pt.bratevex.alratro.model.data.cse.AlunosId;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.CandidatosId;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Pedido de creditacao de unidades curriculares.
 */
@Entity
@Table(name = "PEDIDO_CREDITACAO")
public class PedidoCreditacao extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * With allocationSize 1, each new request takes exactly one sequence value.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_PEDIDO_CREDITACAO")
	@SequenceGenerator(name = "SEQ_PEDIDO_CREDITACAO", sequenceName = "SEQ_PEDIDO_CREDITACAO", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_PEDIDO")
	private Date dataPedido;

	@Column(name = "VALOR")
	private BigDecimal valor;

	@Column(name = "WORKFLOW_INSTANCE_ID")
	private Long workflowInstanceId;

	/**
	 * Joined on two columns: CD_LECTIVO_CAND and CD_CANDIDATO match the candidate's CD_LECTIVO and
	 * CD_CANDIDATO. The candidate's year is stored apart from this row's own CD_LECTIVO, so the
	 * two values may differ.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_LECTIVO_CAND", referencedColumnName = "CD_LECTIVO"), @JoinColumn(name = "CD_CANDIDATO", referencedColumnName = "CD_CANDIDATO")})
	private Candidatos candidatos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO")
	private TableLectivo tableLectivo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_INDIVIDUO")
	private Individuo individuo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_TIPO_PEDIDO")
	private TipoPedidoCreditacao tipoPedidoCreditacao;

	/**
	 * Owned by PedidoCredItem.pedidoCreditacao, so adding to this set alone writes no foreign key.
	 * The set starts empty, so a new request returns an empty set.
	 */
	@OneToMany(mappedBy = "pedidoCreditacao")
	private Set<PedidoCredItem> pedidoCredItems = new HashSet<PedidoCredItem>();

	/**
	 * Joined on CD_CURSO and CD_ALUNO together, which form the key returned by getAlunosId.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO"), @JoinColumn(name = "CD_ALUNO", referencedColumnName = "CD_ALUNO")})
	private Alunos alunos;

	public static HibernateDataSet<PedidoCreditacao> getDataSetInstance() {
		return ALRATROFactory.dataSet(PedidoCreditacao.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDataPedido() {
		return dataPedido;
	}

	public void setDataPedido(Date dataPedido) {
		this.dataPedido = dataPedido;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public Long getWorkflowInstanceId() {
		return workflowInstanceId;
	}

	public void setWorkflowInstanceId(Long workflowInstanceId) {
		this.workflowInstanceId = workflowInstanceId;
	}

	public Candidatos getCandidatos() {
		return candidatos;
	}

	public void setCandidatos(Candidatos candidatos) {
		this.candidatos = candidatos;
	}

	public void setCandidatosProxyFromId(CandidatosId id) {
		// load returns a proxy without reading the table, so a key with no row fails only when the
		// proxy is first used, not here.
		this.candidatos = id == null ? null : ALRATROFactory.getSession(null).load(Candidatos.class, id);
	}

	public TableLectivo getTableLectivo() {
		return tableLectivo;
	}

	public void setTableLectivo(TableLectivo tableLectivo) {
		this.tableLectivo = tableLectivo;
	}

	/**
	 * The year key is a String, unlike the numeric keys of the other links.
	 */
	public String getTableLectivoId() {
		return tableLectivo == null ? null : tableLectivo.getCodeLectivo();
	}

	/**
	 * Proxy variant: nothing is read now, and an unknown code surfaces only when the year is first
	 * accessed.
	 */
	public void setTableLectivoProxyFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).load(TableLectivo.class, id);
	}

	/**
	 * get variant: reads the row at once and leaves the link null when the code is not found.
	 */
	public void setTableLectivoInstanceFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).get(TableLectivo.class, id);
	}

	public Individuo getIndividuo() {
		return individuo;
	}

	public void setIndividuo(Individuo individuo) {
		this.individuo = individuo;
	}

	public Long getIndividuoId() {
		return individuo == null ? null : individuo.getIdIndividuo();
	}

	/**
	 * Sets the foreign key without loading the person. The get-based setter below reads the row
	 * instead and sets null for an unknown id.
	 */
	public void setIndividuoProxyFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).load(Individuo.class, id);
	}

	public void setIndividuoInstanceFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).get(Individuo.class, id);
	}

	public TipoPedidoCreditacao getTipoPedidoCreditacao() {
		return tipoPedidoCreditacao;
	}

	/**
	 * The request type can be set only from an id, as a load proxy; there is no direct object
	 * setter.
	 */
	public void setTipoPedidoCreditacaoProxyFromId(Long id) {
		this.tipoPedidoCreditacao = id == null ? null : ALRATROFactory.getSession(null).load(TipoPedidoCreditacao.class, id);
	}

	public Set<PedidoCredItem> getPedidoCredItems() {
		return pedidoCredItems;
	}

	public Alunos getAlunos() {
		return alunos;
	}

	/**
	 * Returns the student's composite key object, or null when no student is linked.
	 */
	public AlunosId getAlunosId() {
		return alunos == null ? null : alunos.getId();
	}

	/**
	 * Reads the student with get on the composite key, so a key with no row leaves the link null.
	 */
	public void setAlunosInstanceFromId(AlunosId id) {
		this.alunos = id == null ? null : ALRATROFactory.getSession(null).get(Alunos.class, id);
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public Candidatos.Relations candidatos() {
			return new Candidatos.Relations(buildPath("candidatos"));
		}

		public PedidoCredItem.Relations pedidoCredItems() {
			return new PedidoCredItem.Relations(buildPath("pedidoCredItems"));
		}

		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}

		public TipoPedidoCreditacao.Relations tipoPedidoCreditacao() {
			return new TipoPedidoCreditacao.Relations(buildPath("tipoPedidoCreditacao"));
		}

		public String ID() {
			return buildPath("id");
		}
	}

	public static class Fields {

		public static String[] values() {
			// Lists only the four plain column properties, in a new array on each call.
			return new String[] {"id", "dataPedido", "valor", "workflowInstanceId"};
		}
	}
}
