/*
 * Entity for a CANDIDATOS row, keyed by an embedded CandidatosId. It holds the candidate's dates,
 * flags, numbers and text fields, lazy many-to-one links to lookup and related tables, and a
 * one-to-many set of Prioridade rows. getInstance and getDataSetInstance are the entry points for
 * reading rows. Every link has a plain setter, and several add variants that take an id and attach
 * either an unloaded proxy through load or a queried row through get. The id getters read the key
 * back from the linked object. The Relations type builds query paths through most links and
 * through the tipo field.
 */
package pt.bratevex.alratro.model.data.css;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.model.data.alratro.TableCursosProv;
import pt.bratevex.alratro.model.data.alratro.TableFormaConhecInst;
import pt.bratevex.alratro.model.data.alratro.TableHabilitacoes;
import pt.bratevex.alratro.model.data.alratro.TableInstProv;
import pt.bratevex.alratro.model.data.alratro.TableNaciona;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.cse.TableLocalexame;
import pt.bratevex.alratro.model.data.cse.TableRegimeFreq;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Candidato de um ano lectivo.
 */
@Entity
@Table(name = "CANDIDATOS")
public class Candidatos extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Other entities in this package join to a candidate through the columns CD_LECTIVO and
	 * CD_CANDIDATO.
	 */
	@EmbeddedId
	private CandidatosId id;

	/**
	 * A column separate from the key; nothing in this class links its value to id.
	 */
	@Column(name = "ID_CANDIDATO")
	private Long idCandidato;

	@Column(name = "TIPO")
	private String tipo;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_CANDIDATURA")
	private Date dateCandidatura;

	/**
	 * dateConfirmacao, like dispResSeriacao, numberDesempate and numberEntrevista, has a getter
	 * but no setter here, so this class only reads it.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_CONFIRMACAO")
	private Date dateConfirmacao;

	@Column(name = "ANO_CONCL_PROV")
	private String anoConclProv;

	@Column(name = "CANDIDATURA_M23")
	private String candidaturaM23;

	@Column(name = "CLASSIF_FINAL")
	private String classifFinal;

	@Column(name = "DISP_OBS_PUB")
	private String dispObsPub;

	@Column(name = "DISP_RES_SERIACAO")
	private String dispResSeriacao;

	@Column(name = "FREQ_CURSOS_LIVRES")
	private String freqCursosLivres;

	@Column(name = "FREQ_PROC_RVCC")
	private String freqProcRvcc;

	@Column(name = "FREQ_REGIME_LIVRE_UC")
	private String freqRegimeLivreUc;

	/**
	 * A single character declared with length 1. The boxed Character lets the column hold null.
	 */
	@Column(name = "INSC_CURSO_ATRIB", length = 1)
	private Character inscCursoAtrib;

	@Column(name = "NCPF")
	private Long ncpf;

	@Column(name = "NR_CAND_ENS_SUP_M23")
	private Long numberCandEnsSupM23;

	@Column(name = "NR_DESEMPATE")
	private BigDecimal numberDesempate;

	@Column(name = "NR_ENTREVISTA")
	private BigDecimal numberEntrevista;

	@Column(name = "OBS_PUBLICA")
	private String obsPublica;

	@Column(name = "OBSERVACOES")
	private String observacoes;

	@Column(name = "ORDEM_SERIACAO")
	private Long ordemSeriacao;

	@Column(name = "RECANDIDATURA")
	private String recandidatura;

	@Column(name = "TEM_ENEM")
	private String temEnem;

	@Column(name = "USER_CRIOU_CAND")
	private String userCriouCand;

	/**
	 * Read-only on CD_LECTIVO, so setTableLectivo and both FromId setters change only the
	 * in-memory reference, never the stored column.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO", insertable = false, updatable = false)
	private TableLectivo tableLectivo;

	/**
	 * This link and every one below it are writable, so the referenced object's key is stored in
	 * each join column on save and a null reference stores null.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_INDIVIDUO")
	private Individuo individuo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_CANDIDATURA")
	private Candidatura candidatura;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_SITUACAO")
	private TableSituacao tableSituacao;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_COND_ACESSO")
	private TableAcesso tableAcesso;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_REG_CAND")
	private TableRegCand tableRegCand;

	/**
	 * This link, tableFormaConhecInst, tableHabilitacoes and both TableInstProv links have only a
	 * plain getter and setter, with no id getter or FromId setter.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_CURSO_PROV")
	private TableCursosProv tableCursosProv;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_FORMA_CONHEC_INST")
	private TableFormaConhecInst tableFormaConhecInst;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_HAB_ANT")
	private TableHabilitacoes tableHabilitacoes;

	/**
	 * Two independent links target TableInstProv, one through CD_INST_HAB_ANT and one through
	 * CD_INST_PROV_M23, and both may reference the same row.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_INST_HAB_ANT")
	private TableInstProv tableInstProvByCdInstHabAnt;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_INST_PROV_M23")
	private TableInstProv tableInstProvByCdInstProvM23;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LOCAL_EXAME")
	private TableLocalexame tableLocalexame;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_NACIONA")
	private TableNaciona tableNaciona;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_REGIME")
	private TableRegimeFreq tableRegimeFreq;

	/**
	 * Inverse side, owned by Prioridade.candidatos, so adding to or removing from this set stores
	 * nothing; the Prioridade row itself must point here. A new instance starts with an empty,
	 * non-null set.
	 */
	@OneToMany(mappedBy = "candidatos")
	private Set<Prioridade> prioridades = new HashSet<Prioridade>();

	/** The row with the id, or null. */
	public static Candidatos getInstance(CandidatosId id) {
		// A null id gives null without touching the session. Otherwise get queries and returns
		// null when no row matches.
		return id == null ? null : ALRATROFactory.getSession(null).get(Candidatos.class, id);
	}

	public static HibernateDataSet<Candidatos> getDataSetInstance() {
		return ALRATROFactory.dataSet(Candidatos.class);
	}

	public CandidatosId getId() {
		return id;
	}

	public void setId(CandidatosId id) {
		this.id = id;
	}

	public Long getIdCandidato() {
		return idCandidato;
	}

	public void setIdCandidato(Long idCandidato) {
		this.idCandidato = idCandidato;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Date getDateCandidatura() {
		return dateCandidatura;
	}

	public void setDateCandidatura(Date dateCandidatura) {
		this.dateCandidatura = dateCandidatura;
	}

	public Date getDateConfirmacao() {
		return dateConfirmacao;
	}

	public String getAnoConclProv() {
		return anoConclProv;
	}

	public void setAnoConclProv(String anoConclProv) {
		this.anoConclProv = anoConclProv;
	}

	public String getCandidaturaM23() {
		return candidaturaM23;
	}

	public void setCandidaturaM23(String candidaturaM23) {
		this.candidaturaM23 = candidaturaM23;
	}

	public String getClassifFinal() {
		return classifFinal;
	}

	public void setClassifFinal(String classifFinal) {
		this.classifFinal = classifFinal;
	}

	public String getDispObsPub() {
		return dispObsPub;
	}

	public void setDispObsPub(String dispObsPub) {
		this.dispObsPub = dispObsPub;
	}

	public String getDispResSeriacao() {
		return dispResSeriacao;
	}

	public String getFreqCursosLivres() {
		return freqCursosLivres;
	}

	public void setFreqCursosLivres(String freqCursosLivres) {
		this.freqCursosLivres = freqCursosLivres;
	}

	public String getFreqProcRvcc() {
		return freqProcRvcc;
	}

	public void setFreqProcRvcc(String freqProcRvcc) {
		this.freqProcRvcc = freqProcRvcc;
	}

	public String getFreqRegimeLivreUc() {
		return freqRegimeLivreUc;
	}

	public void setFreqRegimeLivreUc(String freqRegimeLivreUc) {
		this.freqRegimeLivreUc = freqRegimeLivreUc;
	}

	public Character getInscCursoAtrib() {
		return inscCursoAtrib;
	}

	public void setInscCursoAtrib(Character inscCursoAtrib) {
		this.inscCursoAtrib = inscCursoAtrib;
	}

	public Long getNcpf() {
		return ncpf;
	}

	public void setNcpf(Long ncpf) {
		this.ncpf = ncpf;
	}

	public Long getNumberCandEnsSupM23() {
		return numberCandEnsSupM23;
	}

	public void setNumberCandEnsSupM23(Long numberCandEnsSupM23) {
		this.numberCandEnsSupM23 = numberCandEnsSupM23;
	}

	public BigDecimal getNumberDesempate() {
		return numberDesempate;
	}

	public BigDecimal getNumberEntrevista() {
		return numberEntrevista;
	}

	public String getObsPublica() {
		return obsPublica;
	}

	public void setObsPublica(String obsPublica) {
		this.obsPublica = obsPublica;
	}

	public String getObservacoes() {
		return observacoes;
	}

	public void setObservacoes(String observacoes) {
		this.observacoes = observacoes;
	}

	public Long getOrdemSeriacao() {
		return ordemSeriacao;
	}

	public void setOrdemSeriacao(Long ordemSeriacao) {
		this.ordemSeriacao = ordemSeriacao;
	}

	public String getRecandidatura() {
		return recandidatura;
	}

	public void setRecandidatura(String recandidatura) {
		this.recandidatura = recandidatura;
	}

	public String getTemEnem() {
		return temEnem;
	}

	public void setTemEnem(String temEnem) {
		this.temEnem = temEnem;
	}

	public String getUserCriouCand() {
		return userCriouCand;
	}

	public void setUserCriouCand(String userCriouCand) {
		this.userCriouCand = userCriouCand;
	}

	public TableLectivo getTableLectivo() {
		return tableLectivo;
	}

	public void setTableLectivo(TableLectivo tableLectivo) {
		this.tableLectivo = tableLectivo;
	}

	/**
	 * Key of the attached TableLectivo through getCodeLectivo, or null when none is attached. It
	 * reads the linked object, not the id.
	 */
	public String getTableLectivoId() {
		return tableLectivo == null ? null : tableLectivo.getCodeLectivo();
	}

	/**
	 * load attaches a proxy without a query, so an unknown code fails only when the proxy is first
	 * used.
	 */
	public void setTableLectivoProxyFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).load(TableLectivo.class, id);
	}

	/**
	 * get queries at once and leaves tableLectivo null when no row has the code.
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

	/**
	 * Returns getIdIndividuo of the linked Individuo, or null. The two setters below choose
	 * between a proxy from load and a loaded row from get.
	 */
	public Long getIndividuoId() {
		return individuo == null ? null : individuo.getIdIndividuo();
	}

	public void setIndividuoProxyFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).load(Individuo.class, id);
	}

	public void setIndividuoInstanceFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).get(Individuo.class, id);
	}

	/**
	 * The link is lazy, so the returned object may be an uninitialised proxy that needs an open
	 * session to read its fields.
	 */
	public Candidatura getCandidatura() {
		return candidatura;
	}

	public void setCandidatura(Candidatura candidatura) {
		this.candidatura = candidatura;
	}

	public Long getCandidaturaId() {
		return candidatura == null ? null : candidatura.getId();
	}

	/**
	 * Only the get variant exists for candidatura, so an id with no row sets the link to null.
	 */
	public void setCandidaturaInstanceFromId(Long id) {
		this.candidatura = id == null ? null : ALRATROFactory.getSession(null).get(Candidatura.class, id);
	}

	public TableSituacao getTableSituacao() {
		return tableSituacao;
	}

	public void setTableSituacao(TableSituacao tableSituacao) {
		this.tableSituacao = tableSituacao;
	}

	/**
	 * getCodeSituacao of the linked row, or null. An id can attach this link only as a proxy.
	 */
	public Long getTableSituacaoId() {
		return tableSituacao == null ? null : tableSituacao.getCodeSituacao();
	}

	public void setTableSituacaoProxyFromId(Long id) {
		this.tableSituacao = id == null ? null : ALRATROFactory.getSession(null).load(TableSituacao.class, id);
	}

	public TableAcesso getTableAcesso() {
		return tableAcesso;
	}

	public void setTableAcesso(TableAcesso tableAcesso) {
		this.tableAcesso = tableAcesso;
	}

	/**
	 * tableAcesso has an id getter but no FromId setter, so it is attached only through
	 * setTableAcesso.
	 */
	public Long getTableAcessoId() {
		return tableAcesso == null ? null : tableAcesso.getCodeAcesso();
	}

	public TableRegCand getTableRegCand() {
		return tableRegCand;
	}

	public void setTableRegCand(TableRegCand tableRegCand) {
		this.tableRegCand = tableRegCand;
	}

	public Long getTableRegCandId() {
		return tableRegCand == null ? null : tableRegCand.getCodeRegCand();
	}

	/**
	 * The get variant queries at once and stores null if the id has no row.
	 */
	public void setTableRegCandInstanceFromId(Long id) {
		this.tableRegCand = id == null ? null : ALRATROFactory.getSession(null).get(TableRegCand.class, id);
	}

	public TableCursosProv getTableCursosProv() {
		return tableCursosProv;
	}

	public void setTableCursosProv(TableCursosProv tableCursosProv) {
		this.tableCursosProv = tableCursosProv;
	}

	public TableFormaConhecInst getTableFormaConhecInst() {
		return tableFormaConhecInst;
	}

	public void setTableFormaConhecInst(TableFormaConhecInst tableFormaConhecInst) {
		this.tableFormaConhecInst = tableFormaConhecInst;
	}

	public TableHabilitacoes getTableHabilitacoes() {
		return tableHabilitacoes;
	}

	public void setTableHabilitacoes(TableHabilitacoes tableHabilitacoes) {
		this.tableHabilitacoes = tableHabilitacoes;
	}

	public TableInstProv getTableInstProvByCdInstHabAnt() {
		return tableInstProvByCdInstHabAnt;
	}

	public void setTableInstProvByCdInstHabAnt(TableInstProv tableInstProvByCdInstHabAnt) {
		this.tableInstProvByCdInstHabAnt = tableInstProvByCdInstHabAnt;
	}

	public TableInstProv getTableInstProvByCdInstProvM23() {
		return tableInstProvByCdInstProvM23;
	}

	public void setTableInstProvByCdInstProvM23(TableInstProv tableInstProvByCdInstProvM23) {
		this.tableInstProvByCdInstProvM23 = tableInstProvByCdInstProvM23;
	}

	public TableLocalexame getTableLocalexame() {
		return tableLocalexame;
	}

	public void setTableLocalexame(TableLocalexame tableLocalexame) {
		this.tableLocalexame = tableLocalexame;
	}

	/**
	 * getCodeLocal of the attached row, or null when no TableLocalexame is linked.
	 */
	public Long getTableLocalexameId() {
		return tableLocalexame == null ? null : tableLocalexame.getCodeLocal();
	}

	public TableNaciona getTableNaciona() {
		return tableNaciona;
	}

	public void setTableNaciona(TableNaciona tableNaciona) {
		this.tableNaciona = tableNaciona;
	}

	/**
	 * Proxy only: no query is made here, and the id is checked when the proxy is first
	 * initialised.
	 */
	public void setTableNacionaProxyFromId(Long id) {
		this.tableNaciona = id == null ? null : ALRATROFactory.getSession(null).load(TableNaciona.class, id);
	}

	public TableRegimeFreq getTableRegimeFreq() {
		return tableRegimeFreq;
	}

	public void setTableRegimeFreq(TableRegimeFreq tableRegimeFreq) {
		this.tableRegimeFreq = tableRegimeFreq;
	}

	/**
	 * Unlike most id getters here, this one returns a String, taken from getCodeRegime.
	 */
	public String getTableRegimeFreqId() {
		return tableRegimeFreq == null ? null : tableRegimeFreq.getCodeRegime();
	}

	/**
	 * Returns the field itself, so callers change this entity's own set.
	 */
	public Set<Prioridade> getPrioridades() {
		return prioridades;
	}

	/**
	 * Root of query paths with a null path, from which calls such as FK().individuo() or FK().id()
	 * continue.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * Each method passes its property name to buildPath and wraps the result in the target type's
	 * Relations, so calls chain across entities.
	 */
	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public Candidatura.Relations candidatura() {
			return new Candidatura.Relations(buildPath("candidatura"));
		}

		public CandidatosId.Relations id() {
			return new CandidatosId.Relations(buildPath("id"));
		}

		public Individuo.Relations individuo() {
			return new Individuo.Relations(buildPath("individuo"));
		}

		/**
		 * The path runs through the one-to-many set and continues in Prioridade's own Relations.
		 */
		public Prioridade.Relations prioridades() {
			return new Prioridade.Relations(buildPath("prioridades"));
		}

		public TableAcesso.Relations tableAcesso() {
			return new TableAcesso.Relations(buildPath("tableAcesso"));
		}

		public TableCursosProv.Relations tableCursosProv() {
			return new TableCursosProv.Relations(buildPath("tableCursosProv"));
		}

		public TableHabilitacoes.Relations tableHabilitacoes() {
			return new TableHabilitacoes.Relations(buildPath("tableHabilitacoes"));
		}

		/**
		 * Only the CD_INST_HAB_ANT link to TableInstProv has a path method in this type.
		 */
		public TableInstProv.Relations tableInstProvByCdInstHabAnt() {
			return new TableInstProv.Relations(buildPath("tableInstProvByCdInstHabAnt"));
		}

		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}

		public TableLocalexame.Relations tableLocalexame() {
			return new TableLocalexame.Relations(buildPath("tableLocalexame"));
		}

		public TableNaciona.Relations tableNaciona() {
			return new TableNaciona.Relations(buildPath("tableNaciona"));
		}

		public TableRegCand.Relations tableRegCand() {
			return new TableRegCand.Relations(buildPath("tableRegCand"));
		}

		public TableRegimeFreq.Relations tableRegimeFreq() {
			return new TableRegimeFreq.Relations(buildPath("tableRegimeFreq"));
		}

		public TableSituacao.Relations tableSituacao() {
			return new TableSituacao.Relations(buildPath("tableSituacao"));
		}

		/**
		 * Unlike the other methods, it ends the chain with a String path for the tipo field,
		 * usable as a query property name.
		 */
		public String TIPO() {
			return buildPath("tipo");
		}
	}
}
