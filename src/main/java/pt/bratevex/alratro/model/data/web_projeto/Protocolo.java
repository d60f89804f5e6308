/*
 * Maps a PROTOCOLO row with its descriptive fields, its validity and last-change dates, and six
 * lazily loaded lookup links: ambito, natureza, issuing body, situation, TableTipalu and
 * TableTipises. Each link has three accessors: the entity, its key (null when unset), and a setter
 * that takes a key and stores a Hibernate reference from session.load, so a link can be set from a
 * bare key without reading the lookup row. Relations extends a property path into four of the
 * links and two columns for query filters. Fields lists the names of the plain columns only.
 */
package pt.bratevex.alratro.model.data.web_projeto;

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
import pt.bratevex.alratro.model.data.cse.TableTipalu;
import pt.bratevex.alratro.model.data.cse.TableTipises;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Protocolo (acordo com uma entidade) a que os individuos se podem associar.
 */
@Entity
@Table(name = "PROTOCOLO")
public class Protocolo extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Ids come from the SEQ_PROTOCOLO database sequence. With allocationSize 1, Hibernate fetches
	 * one sequence value per insert instead of handing out a locally reserved block.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_PROTOCOLO")
	@SequenceGenerator(name = "SEQ_PROTOCOLO", sequenceName = "SEQ_PROTOCOLO", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@Column(name = "DESCRICAO")
	private String descricao;

	@Column(name = "REFERENCIA")
	private String referencia;

	/**
	 * TIMESTAMP keeps the time of day as well as the date. The same holds for the end and
	 * last-change columns below.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_INICIO")
	private Date dateInicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_FIM")
	private Date dateFim;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_ULT_ALT")
	private Date dateUltAlt;

	@Column(name = "ID_DOC_PROTOCOLO")
	private Long idDocProtocolo;

	@Column(name = "PARTICIPA_ALU")
	private Long participaAlu;

	@Column(name = "PARTICIPA_CND")
	private Long participaCnd;

	@Column(name = "PARTICIPA_DOC")
	private Long participaDoc;

	@Column(name = "PARTICIPA_FNC")
	private Long participaFnc;

	@Column(name = "PRAZO_RENUNCIA")
	private Long prazoRenuncia;

	@Column(name = "RENOVAVEL")
	private Long renovavel;

	/**
	 * All six links are LAZY: reading one gives a proxy or null, and its fields load only on first
	 * access, which needs an open session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_AMBITO")
	private TableProjAmbito tableProjAmbito;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_NATUREZA")
	private TableProjNatureza tableProjNatureza;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_ORGAO_EMS")
	private TableProtOrgaoEms tableProtOrgaoEms;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_SITUACAO")
	private TableProtSituacao tableProtSituacao;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_TIPALU")
	private TableTipalu tableTipalu;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_TIPISE")
	private TableTipises tableTipises;

	/**
	 * Returns the dataset ALRATROFactory builds for this class, the handle used for query() and
	 * insert() calls on protocols.
	 */
	public static HibernateDataSet<Protocolo> getDataSetInstance() {
		return ALRATROFactory.dataSet(Protocolo.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public Date getDateInicio() {
		return dateInicio;
	}

	public void setDateInicio(Date dateInicio) {
		this.dateInicio = dateInicio;
	}

	public Date getDateFim() {
		return dateFim;
	}

	public void setDateFim(Date dateFim) {
		this.dateFim = dateFim;
	}

	public Date getDateUltAlt() {
		return dateUltAlt;
	}

	public void setDateUltAlt(Date dateUltAlt) {
		this.dateUltAlt = dateUltAlt;
	}

	public Long getIdDocProtocolo() {
		return idDocProtocolo;
	}

	public void setIdDocProtocolo(Long idDocProtocolo) {
		this.idDocProtocolo = idDocProtocolo;
	}

	public Long getParticipaAlu() {
		return participaAlu;
	}

	public void setParticipaAlu(Long participaAlu) {
		this.participaAlu = participaAlu;
	}

	public Long getParticipaCnd() {
		return participaCnd;
	}

	public void setParticipaCnd(Long participaCnd) {
		this.participaCnd = participaCnd;
	}

	public Long getParticipaDoc() {
		return participaDoc;
	}

	public void setParticipaDoc(Long participaDoc) {
		this.participaDoc = participaDoc;
	}

	public Long getParticipaFnc() {
		return participaFnc;
	}

	public void setParticipaFnc(Long participaFnc) {
		this.participaFnc = participaFnc;
	}

	public Long getPrazoRenuncia() {
		return prazoRenuncia;
	}

	public void setPrazoRenuncia(Long prazoRenuncia) {
		this.prazoRenuncia = prazoRenuncia;
	}

	public Long getRenovavel() {
		return renovavel;
	}

	public void setRenovavel(Long renovavel) {
		this.renovavel = renovavel;
	}

	public TableProjAmbito getTableProjAmbito() {
		return tableProjAmbito;
	}

	/**
	 * An unset link gives null here instead of a NullPointerException.
	 */
	public Long getTableProjAmbitoId() {
		return tableProjAmbito == null ? null : tableProjAmbito.getId();
	}

	/**
	 * A null id clears the link. Otherwise session.load returns a reference without a select, so a
	 * key with no TBPROJ_AMBITO row is only detected when the proxy is first initialized.
	 */
	public void setTableProjAmbitoProxyFromId(Long id) {
		this.tableProjAmbito = id == null ? null : ALRATROFactory.getSession(null).load(TableProjAmbito.class, id);
	}

	public TableProjNatureza getTableProjNatureza() {
		return tableProjNatureza;
	}

	public Long getTableProjNaturezaId() {
		return tableProjNatureza == null ? null : tableProjNatureza.getId();
	}

	/**
	 * Same pattern as the ambito setter, for TBPROJ_NATUREZA. The same applies to the issuing-body
	 * and situation setters below.
	 */
	public void setTableProjNaturezaProxyFromId(Long id) {
		this.tableProjNatureza = id == null ? null : ALRATROFactory.getSession(null).load(TableProjNatureza.class, id);
	}

	public TableProtOrgaoEms getTableProtOrgaoEms() {
		return tableProtOrgaoEms;
	}

	public Long getTableProtOrgaoEmsId() {
		return tableProtOrgaoEms == null ? null : tableProtOrgaoEms.getId();
	}

	public void setTableProtOrgaoEmsProxyFromId(Long id) {
		this.tableProtOrgaoEms = id == null ? null : ALRATROFactory.getSession(null).load(TableProtOrgaoEms.class, id);
	}

	public TableProtSituacao getTableProtSituacao() {
		return tableProtSituacao;
	}

	public Long getTableProtSituacaoId() {
		return tableProtSituacao == null ? null : tableProtSituacao.getId();
	}

	public void setTableProtSituacaoProxyFromId(Long id) {
		this.tableProtSituacao = id == null ? null : ALRATROFactory.getSession(null).load(TableProtSituacao.class, id);
	}

	public TableTipalu getTableTipalu() {
		return tableTipalu;
	}

	/**
	 * TableTipalu's key is read through getCodeTipalu, so this "id" is the type code stored in
	 * CD_TIPALU.
	 */
	public Long getTableTipaluId() {
		return tableTipalu == null ? null : tableTipalu.getCodeTipalu();
	}

	/**
	 * The argument must be a TableTipalu code, the same value getTableTipaluId returns, since load
	 * looks it up as that entity's key.
	 */
	public void setTableTipaluProxyFromId(Long id) {
		this.tableTipalu = id == null ? null : ALRATROFactory.getSession(null).load(TableTipalu.class, id);
	}

	public TableTipises getTableTipises() {
		return tableTipises;
	}

	/**
	 * Like the Tipalu pair: the key returned here, and expected by the setter below, is the
	 * CD_TIPISE code from getCodeTipise.
	 */
	public Long getTableTipisesId() {
		return tableTipises == null ? null : tableTipises.getCodeTipise();
	}

	public void setTableTipisesProxyFromId(Long id) {
		this.tableTipises = id == null ? null : ALRATROFactory.getSession(null).load(TableTipises.class, id);
	}

	/**
	 * Starts a chain with a null path. For example, FK().tableProjNatureza().DESCRICAO() yields
	 * the path to the nature's description for a filter on protocols.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * Each method hands its property name to buildPath, so the returned path or Relations extends
	 * the path this object was created with.
	 */
	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public TableProjNatureza.Relations tableProjNatureza() {
			return new TableProjNatureza.Relations(buildPath("tableProjNatureza"));
		}

		public TableProtSituacao.Relations tableProtSituacao() {
			return new TableProtSituacao.Relations(buildPath("tableProtSituacao"));
		}

		public TableTipalu.Relations tableTipalu() {
			return new TableTipalu.Relations(buildPath("tableTipalu"));
		}

		public TableTipises.Relations tableTipises() {
			return new TableTipises.Relations(buildPath("tableTipises"));
		}

		public String DESCRICAO() {
			return buildPath("descricao");
		}

		public String ID() {
			return buildPath("id");
		}
	}

	/**
	 * values() builds a new array on each call, so a caller may change it freely. It names the 13
	 * plain column properties in declaration order and leaves out the six links.
	 */
	public static class Fields {

		public static String[] values() {
			return new String[] {"id", "descricao", "referencia", "dateInicio", "dateFim", "dateUltAlt", "idDocProtocolo", "participaAlu", "participaCnd", "participaDoc", "participaFnc", "prazoRenuncia", "renovavel"};
		}
	}
}
