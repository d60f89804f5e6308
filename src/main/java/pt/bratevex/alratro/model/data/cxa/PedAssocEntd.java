/*
 * Maps one PED_ASSOC_ENTD row. It links a Candidatura to a TableEntidades entity over a period,
 * with a state from TableEstPedAssocEntd, a percentage and a posse text. It also holds a
 * TableLectivo link and its own columns for an entity name, taxpayer number, email, address,
 * phone, contact, nationality, postal code and document id. Each lazy link has a plain setter.
 * Several links can also be set from an id through the factory session, by load for a proxy or by
 * get for a loaded instance, and which variants exist differs per link. FK() starts a Relations
 * builder with paths into the candidature, entity and state.
 */
package pt.bratevex.alratro.model.data.cxa;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.alratro.TableNaciona;
import pt.bratevex.alratro.model.data.alratro.TablePostais;
import pt.bratevex.alratro.model.data.alratro.TablePostaisId;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.css.Candidatura;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Pedido de associacao de uma candidatura a uma entidade pagadora.
 */
@Entity
@Table(name = "PED_ASSOC_ENTD")
public class PedAssocEntd extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Drawn from SEQ_PED_ASSOC_ENTD one value per insert, so the id is null before the row is
	 * persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_PED_ASSOC_ENTD")
	@SequenceGenerator(name = "SEQ_PED_ASSOC_ENTD", sequenceName = "SEQ_PED_ASSOC_ENTD", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	/**
	 * Both period bounds keep date and time. Nothing here checks that either is set or that
	 * dateFim comes after dateInicio.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_INICIO")
	private Date dateInicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_FIM")
	private Date dateFim;

	/**
	 * Stored as BigDecimal for an exact value; no range is enforced here.
	 */
	@Column(name = "PERC_EMOL")
	private BigDecimal percEmol;

	@Column(name = "POSSE")
	private String posse;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_CANDIDATURA")
	private Candidatura candidatura;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_ENTIDADE")
	private TableEntidades tableEntidades;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_ESTADO")
	private TableEstPedAssocEntd tableEstPedAssocEntd;

	/**
	 * These columns belong to this row and are set on their own. Changing them does not touch the
	 * linked TableEntidades row, and changing that row does not change them.
	 */
	@Column(name = "NM_ENTIDADE")
	private String nameEntidade;

	@Column(name = "NR_CONTRIBUINTE")
	private String numberContribuinte;

	@Column(name = "EMAIL")
	private String email;

	@Column(name = "MORADA")
	private String morada;

	@Column(name = "TELEFONE")
	private String telefone;

	@Column(name = "CONTACTO")
	private String contacto;

	/**
	 * A plain number column, not a mapped relation, so no document row is loaded or checked
	 * through it.
	 */
	@Column(name = "ID_DOCUMENTO")
	private Long idDocumento;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_NACIONA")
	private TableNaciona tableNaciona;

	/**
	 * A two-column reference: the CD_POSTAL and CD_SUBCOD pair is read together as one pointer to
	 * the TablePostais row with that pair.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_POSTAL", referencedColumnName = "CD_POSTAL"), @JoinColumn(name = "CD_SUBCOD", referencedColumnName = "CD_SUBCOD")})
	private TablePostais tablePostais;

	/**
	 * TableLectivo's key is text, hence the String ids in its helpers below.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO")
	private TableLectivo tableLectivo;

	public static HibernateDataSet<PedAssocEntd> getDataSetInstance() {
		return ALRATROFactory.dataSet(PedAssocEntd.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public BigDecimal getPercEmol() {
		return percEmol;
	}

	public void setPercEmol(BigDecimal percEmol) {
		this.percEmol = percEmol;
	}

	public String getPosse() {
		return posse;
	}

	public void setPosse(String posse) {
		this.posse = posse;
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

	/**
	 * Only a get variant exists for this link. It queries at once and sets null when no
	 * Candidatura has that id.
	 */
	public void setCandidaturaInstanceFromId(Long id) {
		this.candidatura = id == null ? null : ALRATROFactory.getSession(null).get(Candidatura.class, id);
	}

	public TableEntidades getTableEntidades() {
		return tableEntidades;
	}

	public void setTableEntidades(TableEntidades tableEntidades) {
		this.tableEntidades = tableEntidades;
	}

	public Long getTableEntidadesId() {
		return tableEntidades == null ? null : tableEntidades.getCodeEntidad();
	}

	/**
	 * load builds a proxy without a query, so an unknown id fails only when the proxy is first
	 * read. A null id clears the link.
	 */
	public void setTableEntidadesProxyFromId(Long id) {
		this.tableEntidades = id == null ? null : ALRATROFactory.getSession(null).load(TableEntidades.class, id);
	}

	/**
	 * get queries immediately and yields null for an unknown id, which clears the link without an
	 * error.
	 */
	public void setTableEntidadesInstanceFromId(Long id) {
		this.tableEntidades = id == null ? null : ALRATROFactory.getSession(null).get(TableEntidades.class, id);
	}

	public TableEstPedAssocEntd getTableEstPedAssocEntd() {
		return tableEstPedAssocEntd;
	}

	public void setTableEstPedAssocEntd(TableEstPedAssocEntd tableEstPedAssocEntd) {
		this.tableEstPedAssocEntd = tableEstPedAssocEntd;
	}

	/**
	 * Only a proxy variant exists for the state, so an unknown id is noticed only when the state
	 * is first read.
	 */
	public void setTableEstPedAssocEntdProxyFromId(Long id) {
		this.tableEstPedAssocEntd = id == null ? null : ALRATROFactory.getSession(null).load(TableEstPedAssocEntd.class, id);
	}

	public String getNameEntidade() {
		return nameEntidade;
	}

	public void setNameEntidade(String nameEntidade) {
		this.nameEntidade = nameEntidade;
	}

	public String getNumberContribuinte() {
		return numberContribuinte;
	}

	public void setNumberContribuinte(String numberContribuinte) {
		this.numberContribuinte = numberContribuinte;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMorada() {
		return morada;
	}

	public void setMorada(String morada) {
		this.morada = morada;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getContacto() {
		return contacto;
	}

	public void setContacto(String contacto) {
		this.contacto = contacto;
	}

	public Long getIdDocumento() {
		return idDocumento;
	}

	public void setIdDocumento(Long idDocumento) {
		this.idDocumento = idDocumento;
	}

	public TableNaciona getTableNaciona() {
		return tableNaciona;
	}

	public void setTableNaciona(TableNaciona tableNaciona) {
		this.tableNaciona = tableNaciona;
	}

	/**
	 * Sets the nationality as a proxy through load; no get variant is offered.
	 */
	public void setTableNacionaProxyFromId(Long id) {
		this.tableNaciona = id == null ? null : ALRATROFactory.getSession(null).load(TableNaciona.class, id);
	}

	public TablePostais getTablePostais() {
		return tablePostais;
	}

	public void setTablePostais(TablePostais tablePostais) {
		this.tablePostais = tablePostais;
	}

	/**
	 * Returns the composite postal key of the linked row, or null when none is set. There is no
	 * id-based setter for this link, so it is set with a TablePostais object.
	 */
	public TablePostaisId getTablePostaisId() {
		return tablePostais == null ? null : tablePostais.getId();
	}

	public TableLectivo getTableLectivo() {
		return tableLectivo;
	}

	public void setTableLectivo(TableLectivo tableLectivo) {
		this.tableLectivo = tableLectivo;
	}

	public String getTableLectivoId() {
		return tableLectivo == null ? null : tableLectivo.getCodeLectivo();
	}

	/**
	 * The same load and get pair as for tableEntidades, keyed by the String code.
	 */
	public void setTableLectivoProxyFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).load(TableLectivo.class, id);
	}

	public void setTableLectivoInstanceFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).get(TableLectivo.class, id);
	}

	/**
	 * Starts a path builder with no parent path; its methods step into the candidature, entity and
	 * state.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public Candidatura.Relations candidatura() {
			return new Candidatura.Relations(buildPath("candidatura"));
		}

		public TableEntidades.Relations tableEntidades() {
			return new TableEntidades.Relations(buildPath("tableEntidades"));
		}

		public TableEstPedAssocEntd.Relations tableEstPedAssocEntd() {
			return new TableEstPedAssocEntd.Relations(buildPath("tableEstPedAssocEntd"));
		}
	}
}
