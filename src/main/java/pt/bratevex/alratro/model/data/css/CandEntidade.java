/*
 * Entity for CAND_ENTIDADE rows, each tying one Candidatos row to one TableEntidades row with
 * start and end timestamps, a decimal value and two text fields. It has a single
 * sequence-generated Long key, and its foreign keys are ordinary writable columns, so the
 * candidatos and tableEntidades references decide what is stored on save. A reference can be
 * assigned directly, from an id as a lazy proxy, or from an id as a loaded row. FK() starts a
 * Relations path into both linked types.
 */
package pt.bratevex.alratro.model.data.css;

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
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Entidade pagadora de um candidato.
 */
@Entity
@Table(name = "CAND_ENTIDADE")
public class CandEntidade extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * allocationSize 1 makes each insert take the next value of SEQ_CAND_ENTIDADE straight from
	 * the sequence, with no block of ids reserved in memory.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_CAND_ENTIDADE")
	@SequenceGenerator(name = "SEQ_CAND_ENTIDADE", sequenceName = "SEQ_CAND_ENTIDADE", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	/**
	 * Stored with time of day as TIMESTAMP. The start and end dates are set independently and are
	 * not compared in this class.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_INICIO")
	private Date dateInicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_FIM")
	private Date dateFim;

	@Column(name = "PERC_EMOL")
	private BigDecimal percEmol;

	@Column(name = "COMP_VALOR")
	private String compValor;

	@Column(name = "POSSE")
	private String posse;

	/**
	 * Both join columns are insertable and updatable here, so assigning candidatos sets CD_LECTIVO
	 * and CD_CANDIDATO on save. A null reference stores nulls.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_LECTIVO", referencedColumnName = "CD_LECTIVO"), @JoinColumn(name = "CD_CANDIDATO", referencedColumnName = "CD_CANDIDATO")})
	private Candidatos candidatos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_ENTIDADE")
	private TableEntidades tableEntidades;

	public static HibernateDataSet<CandEntidade> getDataSetInstance() {
		return ALRATROFactory.dataSet(CandEntidade.class);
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

	public String getCompValor() {
		return compValor;
	}

	public void setCompValor(String compValor) {
		this.compValor = compValor;
	}

	public String getPosse() {
		return posse;
	}

	public void setPosse(String posse) {
		this.posse = posse;
	}

	public Candidatos getCandidatos() {
		return candidatos;
	}

	public void setCandidatos(Candidatos candidatos) {
		this.candidatos = candidatos;
	}

	/**
	 * load gives an uninitialised proxy without a query. A wrong id fails only when the proxy is
	 * first read.
	 */
	public void setCandidatosProxyFromId(CandidatosId id) {
		this.candidatos = id == null ? null : ALRATROFactory.getSession(null).load(Candidatos.class, id);
	}

	public TableEntidades getTableEntidades() {
		return tableEntidades;
	}

	public void setTableEntidades(TableEntidades tableEntidades) {
		this.tableEntidades = tableEntidades;
	}

	/**
	 * Key of the linked entity, read through getCodeEntidad; null when nothing is linked.
	 */
	public Long getTableEntidadesId() {
		return tableEntidades == null ? null : tableEntidades.getCodeEntidad();
	}

	public void setTableEntidadesProxyFromId(Long id) {
		this.tableEntidades = id == null ? null : ALRATROFactory.getSession(null).load(TableEntidades.class, id);
	}

	/**
	 * Unlike the proxy variant, get queries at once and sets tableEntidades to null when no
	 * TableEntidades row has that id.
	 */
	public void setTableEntidadesInstanceFromId(Long id) {
		this.tableEntidades = id == null ? null : ALRATROFactory.getSession(null).get(TableEntidades.class, id);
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

		public TableEntidades.Relations tableEntidades() {
			return new TableEntidades.Relations(buildPath("tableEntidades"));
		}
	}
}
