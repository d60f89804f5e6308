/*
 * Entity for one candidate's line in a concurso publication, holding its position, average and
 * links to the publication, the candidate, an access route, a candidate regime and a situation.
 * Position, average and publication are read-only from this class, while candidate, access, regime
 * and situation can be set. The candidate is reached through a two-column key matching
 * CandidatosId, and Fields and Relations give property names and paths for queries.
 */
package pt.bratevex.alratro.model.data.css;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Candidato numa publicacao de concurso.
 */
@Entity
@Table(name = "CONCURSO_PUBCANDIDATO")
public class ConcursoPubcandidato extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "ORDEM")
	private Long ordem;

	/**
	 * BigDecimal keeps the stored decimal exactly, so averages compare without floating-point
	 * rounding.
	 */
	@Column(name = "MEDIA")
	private BigDecimal media;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_CONCURSO_PUBLICACAO")
	private ConcursoPublicacao concursoPublicacao;

	/**
	 * CD_LECTIVO and CD_CANDIDATO together form the reference, the same two columns CandidatosId
	 * maps, so both must hold values for the link to resolve.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_LECTIVO", referencedColumnName = "CD_LECTIVO"), @JoinColumn(name = "CD_CANDIDATO", referencedColumnName = "CD_CANDIDATO")})
	private Candidatos candidatos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_ACESSO")
	private TableAcesso tableAcesso;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_REG_CAND")
	private TableRegCand tableRegCand;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_SITUACAO")
	private TableSituacao tableSituacao;

	public static HibernateDataSet<ConcursoPubcandidato> getDataSetInstance() {
		return ALRATROFactory.dataSet(ConcursoPubcandidato.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getOrdem() {
		return ordem;
	}

	public BigDecimal getMedia() {
		return media;
	}

	public ConcursoPublicacao getConcursoPublicacao() {
		return concursoPublicacao;
	}

	public Candidatos getCandidatos() {
		return candidatos;
	}

	public void setCandidatos(Candidatos candidatos) {
		this.candidatos = candidatos;
	}

	public void setCandidatosProxyFromId(CandidatosId id) {
		// The argument is the composite key itself; load returns a proxy for it without a query,
		// so a key with no Candidatos row fails only when the proxy is first used.
		this.candidatos = id == null ? null : ALRATROFactory.getSession(null).load(Candidatos.class, id);
	}

	public TableAcesso getTableAcesso() {
		return tableAcesso;
	}

	public void setTableAcesso(TableAcesso tableAcesso) {
		this.tableAcesso = tableAcesso;
	}

	public Long getTableAcessoId() {
		// Null when no access route is linked, otherwise its code.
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

	public void setTableRegCandInstanceFromId(Long id) {
		// get runs the query now, so an unknown regime code leaves the field null.
		this.tableRegCand = id == null ? null : ALRATROFactory.getSession(null).get(TableRegCand.class, id);
	}

	public TableSituacao getTableSituacao() {
		return tableSituacao;
	}

	public void setTableSituacao(TableSituacao tableSituacao) {
		this.tableSituacao = tableSituacao;
	}

	public Long getTableSituacaoId() {
		return tableSituacao == null ? null : tableSituacao.getCodeSituacao();
	}

	public void setTableSituacaoProxyFromId(Long id) {
		// Proxy form: no query now, and a missing situation shows up only when the proxy is
		// initialised.
		this.tableSituacao = id == null ? null : ALRATROFactory.getSession(null).load(TableSituacao.class, id);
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
			// Passes the path on to Candidatos.Relations so criteria can follow the composite link
			// into candidate properties.
			return new Candidatos.Relations(buildPath("candidatos"));
		}

		public ConcursoPublicacao.Relations concursoPublicacao() {
			return new ConcursoPublicacao.Relations(buildPath("concursoPublicacao"));
		}

		public TableAcesso.Relations tableAcesso() {
			return new TableAcesso.Relations(buildPath("tableAcesso"));
		}

		public TableRegCand.Relations tableRegCand() {
			return new TableRegCand.Relations(buildPath("tableRegCand"));
		}

		public TableSituacao.Relations tableSituacao() {
			return new TableSituacao.Relations(buildPath("tableSituacao"));
		}

		public String ID() {
			return buildPath("id");
		}
	}

	public static class Fields {

		public static String[] values() {
			// Only the three scalar properties are listed; all five associations are left out, and
			// each call returns a new array.
			return new String[] {"id", "ordem", "media"};
		}
	}
}
