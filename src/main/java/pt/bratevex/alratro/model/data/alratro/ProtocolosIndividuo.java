/*
 * Holds one row of PROTOCOLOS_INDIVIDUO: a request linking an Individuo to a Protocolo within a
 * TableLectivo year. It carries candidate, course and student codes, request, acceptance and
 * expiry timestamps, priority, a validity flag and a document and workflow number. Each of the
 * three associations is lazy. Individuo and TableLectivo can be set from a key as a proxy or as a
 * fetched row, but Protocolo only as a proxy. FK() starts a relation path that continues into the
 * three related entities or ends in the valido property. Fields names every scalar property.
 */
package pt.bratevex.alratro.model.data.alratro;

import java.util.Date;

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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.web_projeto.Protocolo;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Pedido de associacao de um individuo (candidato ou aluno) a um protocolo, num ano lectivo.
 */
@Entity
@Table(name = "PROTOCOLOS_INDIVIDUO")
public class ProtocolosIndividuo extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * One value per insert from SEQ_PROTOCOLOS_INDIVIDUO, because allocationSize is 1.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_PROTOCOLOS_INDIVIDUO")
	@SequenceGenerator(name = "SEQ_PROTOCOLOS_INDIVIDUO", sequenceName = "SEQ_PROTOCOLOS_INDIVIDUO", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	/**
	 * The candidate, course and student codes are plain Long columns, not associations, so no
	 * entity is loaded or checked for them.
	 */
	@Column(name = "CD_CANDIDATO")
	private Long codeCandidato;

	@Column(name = "CD_CURSO")
	private Long codeCurso;

	@Column(name = "CD_ALUNO")
	private Long codeAluno;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_PEDIDO")
	private Date datePedido;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_ACEITACAO")
	private Date dateAceitacao;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_VALIDADE")
	private Date dateValidade;

	@Column(name = "DS_NOVO_PROTOCOLO")
	private String descNovoProtocolo;

	@Column(name = "DS_DETALHE_PEDIDO")
	private String descDetalhePedido;

	@Column(name = "PRIORIDADE")
	private Long prioridade;

	@Column(name = "VALIDO")
	private String valido;

	/**
	 * Only the number is stored here, as with workflowInstanceId below, and no entity is mapped
	 * for either.
	 */
	@Column(name = "ID_DOCUMENTO_PROVA")
	private Long idDocumentoProva;

	@Column(name = "ID_WORKFLOW_INSTANCE")
	private Long workflowInstanceId;

	/**
	 * Lazy, so the Individuo row is read on first access and needs an open session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_INDIVIDUO")
	private Individuo individuo;

	/**
	 * TableLectivo is keyed by a String code, which is why its id helpers below take and return
	 * Strings.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO")
	private TableLectivo tableLectivo;

	/**
	 * Lazy link to the protocol, replaced as a whole by setProtocolo or setProtocoloProxyFromId.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_PROTOCOLO")
	private Protocolo protocolo;

	/**
	 * Obtains the data set for this class from ALRATROFactory.
	 */
	public static HibernateDataSet<ProtocolosIndividuo> getDataSetInstance() {
		return ALRATROFactory.dataSet(ProtocolosIndividuo.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCodeCandidato() {
		return codeCandidato;
	}

	public void setCodeCandidato(Long codeCandidato) {
		this.codeCandidato = codeCandidato;
	}

	public Long getCodeCurso() {
		return codeCurso;
	}

	public void setCodeCurso(Long codeCurso) {
		this.codeCurso = codeCurso;
	}

	public Long getCodeAluno() {
		return codeAluno;
	}

	public void setCodeAluno(Long codeAluno) {
		this.codeAluno = codeAluno;
	}

	public Date getDatePedido() {
		return datePedido;
	}

	public void setDatePedido(Date datePedido) {
		this.datePedido = datePedido;
	}

	public Date getDateAceitacao() {
		return dateAceitacao;
	}

	public void setDateAceitacao(Date dateAceitacao) {
		this.dateAceitacao = dateAceitacao;
	}

	public Date getDateValidade() {
		return dateValidade;
	}

	/** Sets the date and answers this request (PedidoProtocolo chains the call). */
	public ProtocolosIndividuo setDateValidade(Date dateValidade) {
		this.dateValidade = dateValidade;
		// Returning this lets a caller chain calls, as in r.setDateValidade(d).getId(). JavaBeans
		// introspection expects void setters, so tools relying on it may not treat this as the
		// dateValidade setter.
		return this;
	}

	public String getDescNovoProtocolo() {
		return descNovoProtocolo;
	}

	public void setDescNovoProtocolo(String descNovoProtocolo) {
		this.descNovoProtocolo = descNovoProtocolo;
	}

	public String getDescDetalhePedido() {
		return descDetalhePedido;
	}

	public void setDescDetalhePedido(String descDetalhePedido) {
		this.descDetalhePedido = descDetalhePedido;
	}

	public Long getPrioridade() {
		return prioridade;
	}

	public void setPrioridade(Long prioridade) {
		this.prioridade = prioridade;
	}

	public String getValido() {
		return valido;
	}

	public void setValido(String valido) {
		this.valido = valido;
	}

	public Long getIdDocumentoProva() {
		return idDocumentoProva;
	}

	public void setIdDocumentoProva(Long idDocumentoProva) {
		this.idDocumentoProva = idDocumentoProva;
	}

	public Long getWorkflowInstanceId() {
		return workflowInstanceId;
	}

	public void setWorkflowInstanceId(Long workflowInstanceId) {
		this.workflowInstanceId = workflowInstanceId;
	}

	public Individuo getIndividuo() {
		return individuo;
	}

	public void setIndividuo(Individuo individuo) {
		this.individuo = individuo;
	}

	/**
	 * Returns null when no individuo is set.
	 */
	public Long getIndividuoId() {
		return individuo == null ? null : individuo.getIdIndividuo();
	}

	/**
	 * A null id clears the link. With Hibernate, load gives an unread proxy, so an unknown id
	 * fails only when the proxy is first used.
	 */
	public void setIndividuoProxyFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).load(Individuo.class, id);
	}

	/**
	 * get reads the row now, and an unknown id leaves the link null.
	 */
	public void setIndividuoInstanceFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).get(Individuo.class, id);
	}

	public TableLectivo getTableLectivo() {
		return tableLectivo;
	}

	public void setTableLectivo(TableLectivo tableLectivo) {
		this.tableLectivo = tableLectivo;
	}

	/**
	 * Returns the String code of the year, or null when none is linked.
	 */
	public String getTableLectivoId() {
		return tableLectivo == null ? null : tableLectivo.getCodeLectivo();
	}

	/**
	 * Same proxy behaviour as the individuo variant, but keyed by the String code.
	 */
	public void setTableLectivoProxyFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).load(TableLectivo.class, id);
	}

	/**
	 * Fetches the year now, and a code with no row leaves the link null.
	 */
	public void setTableLectivoInstanceFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).get(TableLectivo.class, id);
	}

	public Protocolo getProtocolo() {
		return protocolo;
	}

	/** The grids set the protocol of a request by its id (RecordAccess). */
	public void setProtocolo(Protocolo protocolo) {
		// Replaces the whole association, and getProtocoloId reads the key back from whatever
		// entity was set.
		this.protocolo = protocolo;
	}

	/**
	 * Returns null when no protocol is linked.
	 */
	public Long getProtocoloId() {
		return protocolo == null ? null : protocolo.getId();
	}

	/**
	 * Only a proxy variant exists for Protocolo, so a missing row shows up only when the proxy is
	 * first used.
	 */
	public void setProtocoloProxyFromId(Long id) {
		this.protocolo = id == null ? null : ALRATROFactory.getSession(null).load(Protocolo.class, id);
	}

	/**
	 * Starts a relation path with a null prefix.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public Individuo.Relations individuo() {
			return new Individuo.Relations(buildPath("individuo"));
		}

		public Protocolo.Relations protocolo() {
			return new Protocolo.Relations(buildPath("protocolo"));
		}

		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}

		/**
		 * Ends the chain with the valido property as a String rather than another Relations
		 * object.
		 */
		public String VALIDO() {
			return buildPath("valido");
		}
	}

	public static class Fields {

		/**
		 * Thirteen names, one for each scalar field; the three associations are left out.
		 */
		public static String[] values() {
			return new String[] {"id", "codeCandidato", "codeCurso", "codeAluno", "datePedido", "dateAceitacao", "dateValidade", "descNovoProtocolo", "descDetalhePedido", "prioridade", "valido", "idDocumentoProva", "workflowInstanceId"};
		}
	}
}
