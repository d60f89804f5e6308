/*
 * Entity linking a Candidatos row to an Alunos row, keyed by the four-column CandAlunosId. Both
 * lazy links reuse key columns and are read-only, so the id fixes the stored relation and the
 * setters only change the in-memory references. A link can be set from an id either as an unloaded
 * Hibernate proxy or as a fully loaded row.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cse.Alunos;
import pt.bratevex.alratro.model.data.cse.AlunosId;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Aluno criado pela exportacao de um candidato.
 */
@Entity
@Table(name = "CAND_ALUNOS")
public class CandAlunos extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private CandAlunosId id;

	/**
	 * CD_LECTIVO and CD_CANDIDATO are written through id, so this join never sets them.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_LECTIVO", referencedColumnName = "CD_LECTIVO", insertable = false, updatable = false), @JoinColumn(name = "CD_CANDIDATO", referencedColumnName = "CD_CANDIDATO", insertable = false, updatable = false)})
	private Candidatos candidatos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO", insertable = false, updatable = false), @JoinColumn(name = "CD_ALUNO", referencedColumnName = "CD_ALUNO", insertable = false, updatable = false)})
	private Alunos alunos;

	public static HibernateDataSet<CandAlunos> getDataSetInstance() {
		return ALRATROFactory.dataSet(CandAlunos.class);
	}

	public CandAlunosId getId() {
		return id;
	}

	public void setId(CandAlunosId id) {
		this.id = id;
	}

	public Candidatos getCandidatos() {
		return candidatos;
	}

	public void setCandidatos(Candidatos candidatos) {
		this.candidatos = candidatos;
	}

	/**
	 * Session.load returns a proxy without querying. A missing row only shows up when the proxy is
	 * first used.
	 */
	public void setCandidatosProxyFromId(CandidatosId id) {
		this.candidatos = id == null ? null : ALRATROFactory.getSession(null).load(Candidatos.class, id);
	}

	public Alunos getAlunos() {
		return alunos;
	}

	/**
	 * Null when no Alunos is attached; otherwise it is the attached row's key.
	 */
	public AlunosId getAlunosId() {
		return alunos == null ? null : alunos.getId();
	}

	/**
	 * Session.get queries at once and yields null when no row has that key, which leaves alunos
	 * null.
	 */
	public void setAlunosInstanceFromId(AlunosId id) {
		this.alunos = id == null ? null : ALRATROFactory.getSession(null).get(Alunos.class, id);
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public Alunos.Relations alunos() {
			return new Alunos.Relations(buildPath("alunos"));
		}

		public Candidatos.Relations candidatos() {
			return new Candidatos.Relations(buildPath("candidatos"));
		}

		public CandAlunosId.Relations id() {
			return new CandAlunosId.Relations(buildPath("id"));
		}
	}
}
