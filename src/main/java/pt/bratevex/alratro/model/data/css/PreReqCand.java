/*
 * Maps a row of PRE_REQ_CAND: one candidate's result for a prerequisite, with the date it was
 * done, a grade, a status, a theme and the call period it belongs to. The key comes from a
 * database sequence, and every link is a lazy many-to-one join; the candidate and the period each
 * join over two columns. FK() starts a Relations chain over four of the links, leaving out the
 * period.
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
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Pre-requisito de um candidato.
 */
@Entity
@Table(name = "PRE_REQ_CAND")
public class PreReqCand extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * allocationSize 1 makes Hibernate ask SEQ_PRE_REQ_CAND for each new key instead of handing
	 * out a block from one call, so each stored id is a value the sequence itself returned.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_PRE_REQ_CAND")
	@SequenceGenerator(name = "SEQ_PRE_REQ_CAND", sequenceName = "SEQ_PRE_REQ_CAND", allocationSize = 1)
	@Column(name = "ID_PRE_REQ_CAND")
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_REALIZACAO")
	private Date dateRealizacao;

	@Column(name = "NOTA")
	private BigDecimal nota;

	/**
	 * Candidatos has a two-column key; the join pairs CD_LECTIVO and CD_CANDIDATO of this table
	 * with the same-named columns of the candidate, so both values must name one existing
	 * candidate.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_LECTIVO", referencedColumnName = "CD_LECTIVO"), @JoinColumn(name = "CD_CANDIDATO", referencedColumnName = "CD_CANDIDATO")})
	private Candidatos candidatos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_PRE_REQ")
	private TablePreRequisitos tablePreRequisitos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ESTADO")
	private TableStatusPr tableStatusPr;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "TEMA")
	private TableTemas tableTemas;

	/**
	 * The period's lectivo is read from CD_LECTIVO_CHAMADA, a column separate from the candidate's
	 * CD_LECTIVO, so the two years can differ; the referenced names are PeriodoChamadaId's key
	 * columns.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_LECTIVO_CHAMADA", referencedColumnName = "CD_LECTIVO"), @JoinColumn(name = "CD_CHAMADA", referencedColumnName = "CD_CHAMADA")})
	private PeriodoChamada periodoChamada;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDateRealizacao() {
		return dateRealizacao;
	}

	public void setDateRealizacao(Date dateRealizacao) {
		this.dateRealizacao = dateRealizacao;
	}

	public BigDecimal getNota() {
		return nota;
	}

	public void setNota(BigDecimal nota) {
		this.nota = nota;
	}

	public Candidatos getCandidatos() {
		return candidatos;
	}

	public void setCandidatos(Candidatos candidatos) {
		this.candidatos = candidatos;
	}

	/**
	 * Attaches the candidate by key without a query; a key with no row only fails when the proxy
	 * is first read, and null clears the link.
	 */
	public void setCandidatosProxyFromId(CandidatosId id) {
		this.candidatos = id == null ? null : ALRATROFactory.getSession(null).load(Candidatos.class, id);
	}

	public TablePreRequisitos getTablePreRequisitos() {
		return tablePreRequisitos;
	}

	public TableStatusPr getTableStatusPr() {
		return tableStatusPr;
	}

	public void setTableStatusPr(TableStatusPr tableStatusPr) {
		this.tableStatusPr = tableStatusPr;
	}

	public TableTemas getTableTemas() {
		return tableTemas;
	}

	public PeriodoChamada getPeriodoChamada() {
		return periodoChamada;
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

		public TablePreRequisitos.Relations tablePreRequisitos() {
			return new TablePreRequisitos.Relations(buildPath("tablePreRequisitos"));
		}

		public TableStatusPr.Relations tableStatusPr() {
			return new TableStatusPr.Relations(buildPath("tableStatusPr"));
		}

		public TableTemas.Relations tableTemas() {
			return new TableTemas.Relations(buildPath("tableTemas"));
		}
	}
}
