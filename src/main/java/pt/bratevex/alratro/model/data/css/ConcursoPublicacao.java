/*
 * Entity for one publication of a concurso, carrying a timestamp, a public flag held as text, the
 * candidatura period it belongs to and its publication type. Only the id has a setter, so
 * everything else comes from the stored row, and the two associations load lazily on first access.
 * Relations builds query paths to the period, the type and the id.
 */
package pt.bratevex.alratro.model.data.css;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Publicacao (lista) de um concurso.
 */
@Entity
@Table(name = "CONCURSO_PUBLICACAO")
public class ConcursoPublicacao extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * No generator is declared, so a new publication needs its id set by the caller before saving.
	 */
	@Id
	@Column(name = "ID")
	private Long id;

	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_PUBLICACAO")
	private Date datePublicacao;

	@Column(name = "PUBLICO")
	private String publico;

	/**
	 * Lazy fetching means the period is read only when first accessed, which needs the owning
	 * session to still be open.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_PERIODO")
	private PeriodosCandidatura periodosCandidatura;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_TIPO_PUB")
	private TableTipoPubConcurso tableTipoPubConcurso;

	public static HibernateDataSet<ConcursoPublicacao> getDataSetInstance() {
		return ALRATROFactory.dataSet(ConcursoPublicacao.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDatePublicacao() {
		return datePublicacao;
	}

	public String getPublico() {
		return publico;
	}

	public PeriodosCandidatura getPeriodosCandidatura() {
		return periodosCandidatura;
	}

	public TableTipoPubConcurso getTableTipoPubConcurso() {
		return tableTipoPubConcurso;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public PeriodosCandidatura.Relations periodosCandidatura() {
			return new PeriodosCandidatura.Relations(buildPath("periodosCandidatura"));
		}

		public TableTipoPubConcurso.Relations tableTipoPubConcurso() {
			return new TableTipoPubConcurso.Relations(buildPath("tableTipoPubConcurso"));
		}

		public String ID() {
			return buildPath("id");
		}
	}
}
