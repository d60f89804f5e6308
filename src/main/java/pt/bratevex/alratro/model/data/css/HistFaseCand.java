/*
 * Maps HIST_FASE_CAND rows, each holding a single Long ID and a phase code, linked lazily to one
 * candidate by the CD_LECTIVO and CD_CANDIDATO pair. The link is writable, so reassigning it moves
 * the history row to another candidate on flush. Relations exposes a path to that candidate for
 * query criteria.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Fases em que um individuo ja se candidatou.
 */
@Entity
@Table(name = "HIST_FASE_CAND")
public class HistFaseCand extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Long id;

	/**
	 * Plain code column, not a link to another entity; this class only exposes a getter for it.
	 */
	@Column(name = "CD_FASE_CAND")
	private Long codeFaseCand;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_LECTIVO", referencedColumnName = "CD_LECTIVO"), @JoinColumn(name = "CD_CANDIDATO", referencedColumnName = "CD_CANDIDATO")})
	private Candidatos candidatos;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCodeFaseCand() {
		return codeFaseCand;
	}

	public Candidatos getCandidatos() {
		return candidatos;
	}

	public void setCandidatos(Candidatos candidatos) {
		this.candidatos = candidatos;
	}

	/**
	 * Session.load reference: there is no select now, and a missing row shows on first access of
	 * the proxy. A null key clears the link.
	 */
	public void setCandidatosProxyFromId(CandidatosId id) {
		this.candidatos = id == null ? null : ALRATROFactory.getSession(null).load(Candidatos.class, id);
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
	}
}
