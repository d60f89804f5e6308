/*
 * Entity for a person named in a candidatura, with identity and contact columns, a link to its
 * candidatura and an optional link to an individuo. getInstance fetches one row by id, and the
 * association setters resolve ids either to proxies or to fetched rows through the session. As in
 * Candidatura, the workflow instance id is the written column and the association over it is
 * read-only. Fields lists the scalar property names and Relations the navigable associations for
 * queries.
 */
package pt.bratevex.alratro.model.data.css;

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
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowInstance;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Pessoa indicada numa candidatura (a criar como candidato).
 */
@Entity
@Table(name = "CANDIDATURA_PESSOA")
public class CandidaturaPessoa extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Each insert takes the next value from SEQ_CANDIDATURA_PESSOA, one at a time because
	 * allocationSize is 1.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_CANDIDATURA_PESSOA")
	@SequenceGenerator(name = "SEQ_CANDIDATURA_PESSOA", sequenceName = "SEQ_CANDIDATURA_PESSOA", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@Column(name = "NOME")
	private String nome;

	@Column(name = "EMAIL")
	private String email;

	@Column(name = "IDENTIFICACAO")
	private String identificacao;

	@Column(name = "NIF")
	private String nif;

	@Column(name = "CD_PAIS_FISCAL")
	private Long codePaisFiscal;

	@Column(name = "SEXO")
	private String sexo;

	@Column(name = "ID_INSTITUICAO")
	private String idInstituicao;

	/**
	 * Only this field reaches ID_WORKFLOW_INSTANCE on insert or update; setting it does not
	 * refresh the workflowInstance field, which stays as loaded.
	 */
	@Column(name = "ID_WORKFLOW_INSTANCE")
	private Long workflowInstanceId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_WORKFLOW_INSTANCE", insertable = false, updatable = false)
	private WorkflowInstance workflowInstance;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_CANDIDATURA")
	private Candidatura candidatura;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_INDIVIDUO")
	private Individuo individuo;

	/** The row with the id, or null. */
	public static CandidaturaPessoa getInstance(Long id) {
		// Session get queries for the row, so both a null id and an id with no row yield null
		// rather than an exception.
		return id == null ? null : ALRATROFactory.getSession(null).get(CandidaturaPessoa.class, id);
	}

	public static HibernateDataSet<CandidaturaPessoa> getDataSetInstance() {
		return ALRATROFactory.dataSet(CandidaturaPessoa.class);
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIdentificacao() {
		return identificacao;
	}

	public void setIdentificacao(String identificacao) {
		this.identificacao = identificacao;
	}

	public String getNif() {
		return nif;
	}

	public void setNif(String nif) {
		this.nif = nif;
	}

	public Long getCodePaisFiscal() {
		return codePaisFiscal;
	}

	public void setCodePaisFiscal(Long codePaisFiscal) {
		this.codePaisFiscal = codePaisFiscal;
	}

	public String getSexo() {
		return sexo;
	}

	public void setSexo(String sexo) {
		this.sexo = sexo;
	}

	public String getIdInstituicao() {
		return idInstituicao;
	}

	public void setIdInstituicao(String idInstituicao) {
		this.idInstituicao = idInstituicao;
	}

	public Long getWorkflowInstanceId() {
		return workflowInstanceId;
	}

	public void setWorkflowInstanceId(Long workflowInstanceId) {
		this.workflowInstanceId = workflowInstanceId;
	}

	public WorkflowInstance getWorkflowInstance() {
		return workflowInstance;
	}

	public Candidatura getCandidatura() {
		return candidatura;
	}

	public void setCandidatura(Candidatura candidatura) {
		this.candidatura = candidatura;
	}

	public Long getCandidaturaId() {
		return candidatura == null ? null : candidatura.getId();
	}

	public void setCandidaturaInstanceFromId(Long id) {
		// Fetches now, so a missing Candidatura row leaves the association null; unlike the
		// individuo link there is no proxy variant for this one.
		this.candidatura = id == null ? null : ALRATROFactory.getSession(null).get(Candidatura.class, id);
	}

	public Individuo getIndividuo() {
		return individuo;
	}

	public void setIndividuo(Individuo individuo) {
		this.individuo = individuo;
	}

	public Long getIndividuoId() {
		// Returns null when no individuo is linked instead of failing on the missing object.
		return individuo == null ? null : individuo.getIdIndividuo();
	}

	public void setIndividuoProxyFromId(Long id) {
		// load gives a proxy without a query, so an unknown id surfaces only when the proxy is
		// first initialised; the InstanceFromId form detects it at once by storing null.
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).load(Individuo.class, id);
	}

	public void setIndividuoInstanceFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).get(Individuo.class, id);
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public Candidatura.Relations candidatura() {
			// Chains the candidatura path into Candidatura.Relations, so criteria can follow the
			// link into candidatura properties.
			return new Candidatura.Relations(buildPath("candidatura"));
		}

		public Individuo.Relations individuo() {
			return new Individuo.Relations(buildPath("individuo"));
		}

		public WorkflowInstance.Relations workflowInstance() {
			return new WorkflowInstance.Relations(buildPath("workflowInstance"));
		}
	}

	public static class Fields {

		public static String[] values() {
			// A new array on every call, so callers may alter it; it holds only the scalar
			// properties in declaration order, leaving out the candidatura, individuo and
			// workflowInstance associations.
			return new String[] {"id", "nome", "email", "identificacao", "nif", "codePaisFiscal", "sexo", "idInstituicao", "workflowInstanceId"};
		}
	}
}
