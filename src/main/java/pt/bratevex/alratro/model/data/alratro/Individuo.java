/*
 * Maps an INDIVIDUO row, the person record, with identity documents, contacts, addresses, family,
 * bank and employer data as scalar columns and 23 lazy many-to-one references to code tables.
 * Alunos and Funcionarios rows point back to it through two inverse sets. getInstance and
 * getDataSetInstance are the entry points for reading. Many references can also be set as proxies
 * or as loaded rows from an id, and matching *Id getters read the key back, giving null when the
 * reference is empty. Relations and Fields supply the property names that queries and other code
 * use.
 */
package pt.bratevex.alratro.model.data.alratro;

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
import pt.bratevex.alratro.model.data.cse.Alunos;
import pt.bratevex.alratro.model.data.cse.TableSitProf;
import pt.bratevex.alratro.model.data.csp.Funcionarios;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Pessoa (individuo) do ALRATRO.
 */
@Entity
@Table(name = "INDIVIDUO")
public class Individuo extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated from SEQ_INDIVIDUO, one value per insert because of allocationSize 1; the class
	 * has no setter for it, so the value is only assigned by persistence.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_INDIVIDUO")
	@SequenceGenerator(name = "SEQ_INDIVIDUO", sequenceName = "SEQ_INDIVIDUO", allocationSize = 1)
	@Column(name = "ID_INDIVIDUO")
	private Long idIndividuo;

	/**
	 * The full name and the NOME column below are two separate columns; neither is derived from
	 * the other here.
	 */
	@Column(name = "NM_COMPLETO")
	private String nameCompleto;

	@Column(name = "EMAIL")
	private String email;

	@Column(name = "EMAIL_INST")
	private String emailInst;

	@Column(name = "IDENTIFICACAO")
	private String identificacao;

	@Column(name = "NOME")
	private String nome;

	/**
	 * Held as text, so leading zeros and any non-digit characters are kept; NR_UTENTE and
	 * NR_REPARTICAO below are numeric instead.
	 */
	@Column(name = "NR_CONTRIBUINTE")
	private String numberContribuinte;

	/**
	 * TIMESTAMP keeps the time of day as well as the date; every Date field of this entity uses
	 * the same mapping.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_NASCIMENTO")
	private Date dateNascimento;

	/**
	 * Single-character column; the wrapper type lets it stay null when unset.
	 */
	@Column(name = "SEXO", length = 1)
	private Character sexo;

	/**
	 * Plain text column; it is not mapped as a reference to any institution table.
	 */
	@Column(name = "ID_INSTITUICAO")
	private String idInstituicao;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_EMIS_ID")
	private Date dateEmisId;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_VALD_ID")
	private Date dateValdId;

	@Column(name = "DIG_CONF_CC")
	private String digConfCc;

	@Column(name = "DIG_VERIF_ID")
	private String digVerifId;

	/**
	 * Second identity document, whose number, dates and type (CD_TIPO_ID2) are kept apart from
	 * those of the first document.
	 */
	@Column(name = "IDENTIFICACAO2")
	private String identificacao2;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_EMISSAO_ID2")
	private Date dateEmissaoId2;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_VALIDA_ID2")
	private Date dateValidaId2;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_VALD_VISTO")
	private Date dateValdVisto;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_VISTO_RESIDE")
	private Date dateVistoReside;

	@Column(name = "CONSOLADO_VISTO_RESIDE")
	private String consoladoVistoReside;

	@Column(name = "RESIDE_PT_CIDADAO_EU")
	private String residePtCidadaoEu;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_PROMOCAO")
	private Date datePromocao;

	@Column(name = "NM_MAE")
	private String nameMae;

	@Column(name = "NM_PAI")
	private String namePai;

	@Column(name = "NM_ENCARREGADO")
	private String nameEncarregado;

	@Column(name = "EMAIL_ENC_EDUCACAO")
	private String emailEncEducacao;

	@Column(name = "CONTACTO_ENC_EDUCACAO")
	private String contactoEncEducacao;

	@Column(name = "CONTACTO_EMERGENCIA_NOME")
	private String contactoEmergenciaNome;

	@Column(name = "CONTACTO_EMERGENCIA_NUMERO")
	private String contactoEmergenciaNumero;

	@Column(name = "DS_MORADA")
	private String descMorada;

	@Column(name = "DS_MORADA_2")
	private String descMorada2;

	@Column(name = "MORADA_CORREIO")
	private String moradaCorreio;

	/**
	 * Numeric, unlike the text columns around it, and null when not filled in.
	 */
	@Column(name = "DURACAO_MORADA")
	private Long duracaoMorada;

	/**
	 * Single-character column like SEXO, null when empty.
	 */
	@Column(name = "DESLOCADO", length = 1)
	private Character deslocado;

	@Column(name = "NR_TELEFONE")
	private String numberTelefone;

	@Column(name = "NR_TELEFONE_2")
	private String numberTelefone2;

	@Column(name = "NR_TELEMOVEL")
	private String numberTelemovel;

	@Column(name = "NR_SEG_SOCIAL")
	private String numberSegSocial;

	@Column(name = "NR_UTENTE")
	private Long numberUtente;

	@Column(name = "NR_REPARTICAO")
	private Long numberReparticao;

	@Column(name = "IBAN")
	private String iban;

	@Column(name = "BIC_SWIFT")
	private String bicSwift;

	@Column(name = "ANO_ADM_ENTID_PAT")
	private Long anoAdmEntidPat;

	@Column(name = "POSICAO_ENTID_PAT")
	private String posicaoEntidPat;

	@Column(name = "UNIDADE_ORIGEM")
	private String unidadeOrigem;

	/**
	 * References IdiomasDic by its text key through the ID_IDIOMA column.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_IDIOMA")
	private IdiomasDic idiomasDic;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ESTADO_CIVIL")
	private TableEstCivil tableEstCivil;

	/**
	 * Reference for the emergency contact's relationship column; it can also be set from a raw id
	 * through setTableParentescoInstanceFromId.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CONTACTO_EMERGENCIA_PARENTESCO")
	private TableParentesco tableParentesco;

	/**
	 * TableSitProf comes from the cse package, as Alunos does, while the other code tables without
	 * an import live in this package.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_GRUPO_PROF")
	private TableGrupoProf tableGrupoProfByCdGrupoProf;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_SIT_PROF")
	private TableSitProf tableSitProfByCdSitProf;

	/**
	 * The employer is a TableEntidades row from the cxa package, keyed by a numeric code that
	 * getTableEntidadesId reads back.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_ENTIDADE_PATRONAL")
	private TableEntidades tableEntidades;

	/**
	 * TableNaciona is referenced from five columns of this table (CD_NACIONA, CD_NACIONA_2,
	 * CD_PAIS_MORADA, CD_PAIS_MORADA_2, CD_PAIS_FISCAL); each field maps its own column, so the
	 * five are independent.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_NACIONA_2")
	private TableNaciona tableNacionaByCdNaciona2;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_PAIS_MORADA")
	private TableNaciona tableNacionaByCdPaisMorada;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_PAIS_MORADA_2")
	private TableNaciona tableNacionaByCdPaisMorada2;

	/**
	 * TableNatural is likewise referenced from CD_NATURAL, CD_FREG_MORADA and CD_FREG_MORADA_2,
	 * and each of the three has a getter that returns the referenced code or null.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_NATURAL")
	private TableNatural tableNaturalByCdNatural;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_FREG_MORADA_2")
	private TableNatural tableNaturalByCdFregMorada2;

	/**
	 * Type of the second document; CD_TIPO_ID further down holds the type of the first.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_TIPO_ID2")
	private TableTiposId tableTiposIdByCdTipoId2;

	/**
	 * TablePostais has a two-part key, so both columns are joined; the local sub-code column here
	 * is CD_SUBPOS, mapped onto the table's CD_SUBCOD.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_POSTAL", referencedColumnName = "CD_POSTAL"), @JoinColumn(name = "CD_SUBPOS", referencedColumnName = "CD_SUBCOD")})
	private TablePostais tablePostaisByIndividuoCodPostalFk;

	/**
	 * Same two-part join for the second address, through the _2 columns.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_POSTAL_2", referencedColumnName = "CD_POSTAL"), @JoinColumn(name = "CD_SUBPOS_2", referencedColumnName = "CD_SUBCOD")})
	private TablePostais tablePostaisByIndividuoCodPostal2Fk;

	/**
	 * The four references from here down to CD_RAMO_MILITAR follow one pattern: a getter that
	 * returns the id or null, and a setter that loads the row by id with Session.get.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_CLAARM_SERESP")
	private TableClaarmSeresp tableClaarmSeresp;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_POSTO_MILITAR")
	private TablePostoMilitar tablePostoMilitar;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_QUADRO_MILITAR")
	private TableQuadroMilitar tableQuadroMilitar;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_RAMO_MILITAR")
	private TableRamoMilitar tableRamoMilitar;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_PAIS_FISCAL")
	private TableNaciona tableNacionaByCdPaisFiscal;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_NACIONA")
	private TableNaciona tableNacionaByCdNaciona;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_FREG_MORADA")
	private TableNatural tableNaturalByCdFregMorada;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_TIPO_ID")
	private TableTiposId tableTiposIdByCdTipoId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_ARQ_ID")
	private TableArqbi tableArqbi;

	/**
	 * Inverse side: Alunos holds the foreign key through its individuo property, so adding to this
	 * set alone writes nothing to the database. The set starts empty, so a new Individuo has an
	 * empty set here, not null.
	 */
	@OneToMany(mappedBy = "individuo")
	private Set<Alunos> alunoses = new HashSet<Alunos>();

	/**
	 * Inverse side for Funcionarios, under the same rules as alunoses.
	 */
	@OneToMany(mappedBy = "individuo")
	private Set<Funcionarios> funcionarioses = new HashSet<Funcionarios>();

	/** The row with the id, or null. */
	public static Individuo getInstance(Long id) {
		return id == null ? null : ALRATROFactory.getSession(null).get(Individuo.class, id);
	}

	/**
	 * Entry point for queries over this entity, built by ALRATROFactory for this class.
	 */
	public static HibernateDataSet<Individuo> getDataSetInstance() {
		return ALRATROFactory.dataSet(Individuo.class);
	}

	public Long getIdIndividuo() {
		return idIndividuo;
	}

	public String getNameCompleto() {
		return nameCompleto;
	}

	public void setNameCompleto(String nameCompleto) {
		this.nameCompleto = nameCompleto;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmailInst() {
		return emailInst;
	}

	public void setEmailInst(String emailInst) {
		this.emailInst = emailInst;
	}

	public String getIdentificacao() {
		return identificacao;
	}

	public void setIdentificacao(String identificacao) {
		this.identificacao = identificacao;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getNumberContribuinte() {
		return numberContribuinte;
	}

	public void setNumberContribuinte(String numberContribuinte) {
		this.numberContribuinte = numberContribuinte;
	}

	public Date getDateNascimento() {
		return dateNascimento;
	}

	public void setDateNascimento(Date dateNascimento) {
		this.dateNascimento = dateNascimento;
	}

	public Character getSexo() {
		return sexo;
	}

	public void setSexo(Character sexo) {
		this.sexo = sexo;
	}

	public String getIdInstituicao() {
		return idInstituicao;
	}

	public void setIdInstituicao(String idInstituicao) {
		this.idInstituicao = idInstituicao;
	}

	public Date getDateEmisId() {
		return dateEmisId;
	}

	public void setDateEmisId(Date dateEmisId) {
		this.dateEmisId = dateEmisId;
	}

	public Date getDateValdId() {
		return dateValdId;
	}

	public void setDateValdId(Date dateValdId) {
		this.dateValdId = dateValdId;
	}

	public String getDigConfCc() {
		return digConfCc;
	}

	public void setDigConfCc(String digConfCc) {
		this.digConfCc = digConfCc;
	}

	public String getDigVerifId() {
		return digVerifId;
	}

	public String getIdentificacao2() {
		return identificacao2;
	}

	public void setIdentificacao2(String identificacao2) {
		this.identificacao2 = identificacao2;
	}

	public Date getDateEmissaoId2() {
		return dateEmissaoId2;
	}

	public void setDateEmissaoId2(Date dateEmissaoId2) {
		this.dateEmissaoId2 = dateEmissaoId2;
	}

	public Date getDateValidaId2() {
		return dateValidaId2;
	}

	public void setDateValidaId2(Date dateValidaId2) {
		this.dateValidaId2 = dateValidaId2;
	}

	public Date getDateValdVisto() {
		return dateValdVisto;
	}

	public void setDateValdVisto(Date dateValdVisto) {
		this.dateValdVisto = dateValdVisto;
	}

	public Date getDateVistoReside() {
		return dateVistoReside;
	}

	public void setDateVistoReside(Date dateVistoReside) {
		this.dateVistoReside = dateVistoReside;
	}

	public String getConsoladoVistoReside() {
		return consoladoVistoReside;
	}

	public void setConsoladoVistoReside(String consoladoVistoReside) {
		this.consoladoVistoReside = consoladoVistoReside;
	}

	public String getResidePtCidadaoEu() {
		return residePtCidadaoEu;
	}

	public void setResidePtCidadaoEu(String residePtCidadaoEu) {
		this.residePtCidadaoEu = residePtCidadaoEu;
	}

	public Date getDatePromocao() {
		return datePromocao;
	}

	public void setDatePromocao(Date datePromocao) {
		this.datePromocao = datePromocao;
	}

	public String getNameMae() {
		return nameMae;
	}

	public void setNameMae(String nameMae) {
		this.nameMae = nameMae;
	}

	public String getNamePai() {
		return namePai;
	}

	public void setNamePai(String namePai) {
		this.namePai = namePai;
	}

	public String getNameEncarregado() {
		return nameEncarregado;
	}

	public void setNameEncarregado(String nameEncarregado) {
		this.nameEncarregado = nameEncarregado;
	}

	public String getEmailEncEducacao() {
		return emailEncEducacao;
	}

	public void setEmailEncEducacao(String emailEncEducacao) {
		this.emailEncEducacao = emailEncEducacao;
	}

	public String getContactoEncEducacao() {
		return contactoEncEducacao;
	}

	public void setContactoEncEducacao(String contactoEncEducacao) {
		this.contactoEncEducacao = contactoEncEducacao;
	}

	public String getContactoEmergenciaNome() {
		return contactoEmergenciaNome;
	}

	public void setContactoEmergenciaNome(String contactoEmergenciaNome) {
		this.contactoEmergenciaNome = contactoEmergenciaNome;
	}

	public String getContactoEmergenciaNumero() {
		return contactoEmergenciaNumero;
	}

	public void setContactoEmergenciaNumero(String contactoEmergenciaNumero) {
		this.contactoEmergenciaNumero = contactoEmergenciaNumero;
	}

	public String getDescMorada() {
		return descMorada;
	}

	public void setDescMorada(String descMorada) {
		this.descMorada = descMorada;
	}

	public String getDescMorada2() {
		return descMorada2;
	}

	public String getMoradaCorreio() {
		return moradaCorreio;
	}

	public Long getDuracaoMorada() {
		return duracaoMorada;
	}

	public void setDuracaoMorada(Long duracaoMorada) {
		this.duracaoMorada = duracaoMorada;
	}

	public Character getDeslocado() {
		return deslocado;
	}

	public String getNumberTelefone() {
		return numberTelefone;
	}

	public void setNumberTelefone(String numberTelefone) {
		this.numberTelefone = numberTelefone;
	}

	public String getNumberTelefone2() {
		return numberTelefone2;
	}

	public String getNumberTelemovel() {
		return numberTelemovel;
	}

	public void setNumberTelemovel(String numberTelemovel) {
		this.numberTelemovel = numberTelemovel;
	}

	public String getNumberSegSocial() {
		return numberSegSocial;
	}

	public void setNumberSegSocial(String numberSegSocial) {
		this.numberSegSocial = numberSegSocial;
	}

	public Long getNumberUtente() {
		return numberUtente;
	}

	public void setNumberUtente(Long numberUtente) {
		this.numberUtente = numberUtente;
	}

	public Long getNumberReparticao() {
		return numberReparticao;
	}

	public String getIban() {
		return iban;
	}

	public void setIban(String iban) {
		this.iban = iban;
	}

	public String getBicSwift() {
		return bicSwift;
	}

	public void setBicSwift(String bicSwift) {
		this.bicSwift = bicSwift;
	}

	public Long getAnoAdmEntidPat() {
		return anoAdmEntidPat;
	}

	public void setAnoAdmEntidPat(Long anoAdmEntidPat) {
		this.anoAdmEntidPat = anoAdmEntidPat;
	}

	public String getPosicaoEntidPat() {
		return posicaoEntidPat;
	}

	public void setPosicaoEntidPat(String posicaoEntidPat) {
		this.posicaoEntidPat = posicaoEntidPat;
	}

	public String getUnidadeOrigem() {
		return unidadeOrigem;
	}

	public void setUnidadeOrigem(String unidadeOrigem) {
		this.unidadeOrigem = unidadeOrigem;
	}

	public IdiomasDic getIdiomasDic() {
		return idiomasDic;
	}

	public void setIdiomasDic(IdiomasDic idiomasDic) {
		this.idiomasDic = idiomasDic;
	}

	public TableEstCivil getTableEstCivil() {
		return tableEstCivil;
	}

	public void setTableEstCivil(TableEstCivil tableEstCivil) {
		this.tableEstCivil = tableEstCivil;
	}

	public TableParentesco getTableParentesco() {
		return tableParentesco;
	}

	public void setTableParentesco(TableParentesco tableParentesco) {
		this.tableParentesco = tableParentesco;
	}

	/**
	 * Returns null when no relationship is set, else the referenced row's id.
	 */
	public Long getTableParentescoId() {
		return tableParentesco == null ? null : tableParentesco.getId();
	}

	/**
	 * Uses Session.get, so an unknown id leaves the reference null; a null id clears it.
	 */
	public void setTableParentescoInstanceFromId(Long id) {
		this.tableParentesco = id == null ? null : ALRATROFactory.getSession(null).get(TableParentesco.class, id);
	}

	public TableGrupoProf getTableGrupoProfByCdGrupoProf() {
		return tableGrupoProfByCdGrupoProf;
	}

	public void setTableGrupoProfByCdGrupoProf(TableGrupoProf tableGrupoProfByCdGrupoProf) {
		this.tableGrupoProfByCdGrupoProf = tableGrupoProfByCdGrupoProf;
	}

	public TableSitProf getTableSitProfByCdSitProf() {
		return tableSitProfByCdSitProf;
	}

	public void setTableSitProfByCdSitProf(TableSitProf tableSitProfByCdSitProf) {
		this.tableSitProfByCdSitProf = tableSitProfByCdSitProf;
	}

	public TableEntidades getTableEntidades() {
		return tableEntidades;
	}

	public void setTableEntidades(TableEntidades tableEntidades) {
		this.tableEntidades = tableEntidades;
	}

	/**
	 * Reads the employer's code through getCodeEntidad, or returns null when no employer is set.
	 */
	public Long getTableEntidadesId() {
		return tableEntidades == null ? null : tableEntidades.getCodeEntidad();
	}

	/**
	 * Session.load gives a proxy without a query, which is enough to write CD_ENTIDADE_PATRONAL; a
	 * wrong id only surfaces as an exception when the proxy is first read.
	 */
	public void setTableEntidadesProxyFromId(Long id) {
		this.tableEntidades = id == null ? null : ALRATROFactory.getSession(null).load(TableEntidades.class, id);
	}

	/**
	 * Session.get queries at once and sets null when no TableEntidades row has the id.
	 */
	public void setTableEntidadesInstanceFromId(Long id) {
		this.tableEntidades = id == null ? null : ALRATROFactory.getSession(null).get(TableEntidades.class, id);
	}

	public TableNaciona getTableNacionaByCdNaciona2() {
		return tableNacionaByCdNaciona2;
	}

	public TableNaciona getTableNacionaByCdPaisMorada() {
		return tableNacionaByCdPaisMorada;
	}

	public void setTableNacionaByCdPaisMorada(TableNaciona tableNacionaByCdPaisMorada) {
		this.tableNacionaByCdPaisMorada = tableNacionaByCdPaisMorada;
	}

	public TableNaciona getTableNacionaByCdPaisMorada2() {
		return tableNacionaByCdPaisMorada2;
	}

	public TableNatural getTableNaturalByCdNatural() {
		return tableNaturalByCdNatural;
	}

	public void setTableNaturalByCdNatural(TableNatural tableNaturalByCdNatural) {
		this.tableNaturalByCdNatural = tableNaturalByCdNatural;
	}

	/**
	 * Returns the referenced row's code, or null when none is set; the two CD_FREG_MORADA getters
	 * have the same shape.
	 */
	public Long getTableNaturalByCdNaturalId() {
		return tableNaturalByCdNatural == null ? null : tableNaturalByCdNatural.getCodeNatural();
	}

	public TableNatural getTableNaturalByCdFregMorada2() {
		return tableNaturalByCdFregMorada2;
	}

	public Long getTableNaturalByCdFregMorada2Id() {
		return tableNaturalByCdFregMorada2 == null ? null : tableNaturalByCdFregMorada2.getCodeNatural();
	}

	public TableTiposId getTableTiposIdByCdTipoId2() {
		return tableTiposIdByCdTipoId2;
	}

	public void setTableTiposIdByCdTipoId2(TableTiposId tableTiposIdByCdTipoId2) {
		this.tableTiposIdByCdTipoId2 = tableTiposIdByCdTipoId2;
	}

	public TablePostais getTablePostaisByIndividuoCodPostalFk() {
		return tablePostaisByIndividuoCodPostalFk;
	}

	public void setTablePostaisByIndividuoCodPostalFk(TablePostais tablePostaisByIndividuoCodPostalFk) {
		this.tablePostaisByIndividuoCodPostalFk = tablePostaisByIndividuoCodPostalFk;
	}

	public TablePostais getTablePostaisByIndividuoCodPostal2Fk() {
		return tablePostaisByIndividuoCodPostal2Fk;
	}

	public TableClaarmSeresp getTableClaarmSeresp() {
		return tableClaarmSeresp;
	}

	public Long getTableClaarmSerespId() {
		return tableClaarmSeresp == null ? null : tableClaarmSeresp.getId();
	}

	public void setTableClaarmSerespInstanceFromId(Long id) {
		this.tableClaarmSeresp = id == null ? null : ALRATROFactory.getSession(null).get(TableClaarmSeresp.class, id);
	}

	public TablePostoMilitar getTablePostoMilitar() {
		return tablePostoMilitar;
	}

	public Long getTablePostoMilitarId() {
		return tablePostoMilitar == null ? null : tablePostoMilitar.getId();
	}

	public void setTablePostoMilitarInstanceFromId(Long id) {
		this.tablePostoMilitar = id == null ? null : ALRATROFactory.getSession(null).get(TablePostoMilitar.class, id);
	}

	public TableQuadroMilitar getTableQuadroMilitar() {
		return tableQuadroMilitar;
	}

	public Long getTableQuadroMilitarId() {
		return tableQuadroMilitar == null ? null : tableQuadroMilitar.getId();
	}

	public void setTableQuadroMilitarInstanceFromId(Long id) {
		this.tableQuadroMilitar = id == null ? null : ALRATROFactory.getSession(null).get(TableQuadroMilitar.class, id);
	}

	public TableRamoMilitar getTableRamoMilitar() {
		return tableRamoMilitar;
	}

	public Long getTableRamoMilitarId() {
		return tableRamoMilitar == null ? null : tableRamoMilitar.getId();
	}

	public void setTableRamoMilitarInstanceFromId(Long id) {
		this.tableRamoMilitar = id == null ? null : ALRATROFactory.getSession(null).get(TableRamoMilitar.class, id);
	}

	public TableNaciona getTableNacionaByCdPaisFiscal() {
		return tableNacionaByCdPaisFiscal;
	}

	public void setTableNacionaByCdPaisFiscal(TableNaciona tableNacionaByCdPaisFiscal) {
		this.tableNacionaByCdPaisFiscal = tableNacionaByCdPaisFiscal;
	}

	/**
	 * Returns the country code from getCodeNaciona, or null when no fiscal country is set.
	 */
	public Long getTableNacionaByCdPaisFiscalId() {
		return tableNacionaByCdPaisFiscal == null ? null : tableNacionaByCdPaisFiscal.getCodeNaciona();
	}

	/**
	 * Sets the CD_PAIS_FISCAL reference as an unloaded proxy from the code; a null code clears it.
	 */
	public void setTableNacionaByCdPaisFiscalProxyFromId(Long id) {
		this.tableNacionaByCdPaisFiscal = id == null ? null : ALRATROFactory.getSession(null).load(TableNaciona.class, id);
	}

	public TableNaciona getTableNacionaByCdNaciona() {
		return tableNacionaByCdNaciona;
	}

	public void setTableNacionaByCdNaciona(TableNaciona tableNacionaByCdNaciona) {
		this.tableNacionaByCdNaciona = tableNacionaByCdNaciona;
	}

	public Long getTableNacionaByCdNacionaId() {
		return tableNacionaByCdNaciona == null ? null : tableNacionaByCdNaciona.getCodeNaciona();
	}

	/**
	 * Same proxy approach for CD_NACIONA: no query runs until the proxy is read.
	 */
	public void setTableNacionaByCdNacionaProxyFromId(Long id) {
		this.tableNacionaByCdNaciona = id == null ? null : ALRATROFactory.getSession(null).load(TableNaciona.class, id);
	}

	public TableNatural getTableNaturalByCdFregMorada() {
		return tableNaturalByCdFregMorada;
	}

	public void setTableNaturalByCdFregMorada(TableNatural tableNaturalByCdFregMorada) {
		this.tableNaturalByCdFregMorada = tableNaturalByCdFregMorada;
	}

	public Long getTableNaturalByCdFregMoradaId() {
		return tableNaturalByCdFregMorada == null ? null : tableNaturalByCdFregMorada.getCodeNatural();
	}

	public TableTiposId getTableTiposIdByCdTipoId() {
		return tableTiposIdByCdTipoId;
	}

	public void setTableTiposIdByCdTipoId(TableTiposId tableTiposIdByCdTipoId) {
		this.tableTiposIdByCdTipoId = tableTiposIdByCdTipoId;
	}

	/**
	 * Code of the first document's type, or null when none is set.
	 */
	public Long getTableTiposIdByCdTipoIdId() {
		return tableTiposIdByCdTipoId == null ? null : tableTiposIdByCdTipoId.getCodeTipoId();
	}

	public TableArqbi getTableArqbi() {
		return tableArqbi;
	}

	public void setTableArqbi(TableArqbi tableArqbi) {
		this.tableArqbi = tableArqbi;
	}

	/**
	 * Returns the TableArqbi code from getCodeArqBi, or null when no row is referenced.
	 */
	public Long getTableArqbiId() {
		return tableArqbi == null ? null : tableArqbi.getCodeArqBi();
	}

	/**
	 * Returns the field itself, not a copy, so changes made through it act on the mapped
	 * collection.
	 */
	public Set<Alunos> getAlunoses() {
		return alunoses;
	}

	public Set<Funcionarios> getFuncionarioses() {
		return funcionarioses;
	}

	/**
	 * Root of the property paths: a Relations with a null path, from which the navigation methods
	 * below descend.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * Each navigation method hands buildPath of a property name to the next Relations, and each
	 * upper-case method ends a chain with the path of one scalar property. For example,
	 * FK().tableNacionaByCdPaisFiscal() continues with a TableNaciona property.
	 */
	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public TableNaciona.Relations tableNacionaByCdPaisFiscal() {
			return new TableNaciona.Relations(buildPath("tableNacionaByCdPaisFiscal"));
		}

		public TableNatural.Relations tableNaturalByCdFregMorada() {
			return new TableNatural.Relations(buildPath("tableNaturalByCdFregMorada"));
		}

		/**
		 * Each upper-case method returns the path of one scalar property; only the seven
		 * properties listed here have such a method.
		 */
		public String EMAIL() {
			return buildPath("email");
		}

		public String EMAILINST() {
			return buildPath("emailInst");
		}

		public String IDINDIVIDUO() {
			return buildPath("idIndividuo");
		}

		public String IDINSTITUICAO() {
			return buildPath("idInstituicao");
		}

		public String NAMECOMPLETO() {
			return buildPath("nameCompleto");
		}

		public String NOME() {
			return buildPath("nome");
		}

		public String NUMBERCONTRIBUINTE() {
			return buildPath("numberContribuinte");
		}
	}

	/**
	 * Names of the scalar column properties, for code that needs to reach them by name.
	 */
	public static class Fields {

		/**
		 * Lists every column-mapped scalar field in declaration order (45 names) and none of the
		 * references or sets. A new array is built on each call, so a caller may change its copy
		 * freely. A new column needs its name added here to be included.
		 */
		public static String[] values() {
			return new String[] {"idIndividuo", "nameCompleto", "email", "emailInst", "identificacao", "nome", "numberContribuinte", "dateNascimento", "sexo", "idInstituicao", "dateEmisId", "dateValdId", "digConfCc", "digVerifId", "identificacao2", "dateEmissaoId2", "dateValidaId2", "dateValdVisto", "dateVistoReside", "consoladoVistoReside", "residePtCidadaoEu", "datePromocao", "nameMae", "namePai", "nameEncarregado", "emailEncEducacao", "contactoEncEducacao", "contactoEmergenciaNome", "contactoEmergenciaNumero", "descMorada", "descMorada2", "moradaCorreio", "duracaoMorada", "deslocado", "numberTelefone", "numberTelefone2", "numberTelemovel", "numberSegSocial", "numberUtente", "numberReparticao", "iban", "bicSwift", "anoAdmEntidPat", "posicaoEntidPat", "unidadeOrigem"};
		}
	}
}
