/*
 * Maps a current-account row of CONTASCORRENTES, keyed by account number, that can point to a
 * candidate, a student and an entity through three lazy many-to-one links, two of them on
 * two-column keys. Besides plain setters taking a loaded object, the FromId setters fill a link
 * from an id through a session from ALRATROFactory, either as a proxy via load or as a fetched
 * instance via get. FK() and Relations build query paths that follow each link into the target's
 * Relations.
 */
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cse.Alunos;
import pt.bratevex.alratro.model.data.cse.AlunosId;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.CandidatosId;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Conta corrente (de um candidato, aluno ou entidade).
 */
@Entity
@Table(name = "CONTASCORRENTES")
public class Contascorrentes extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "NR_CONTA")
	private Long numberConta;

	/**
	 * CD_LECTIVO and CD_CANDIDATO must together match the two key columns of Candidatos, which is
	 * why the id-based setter takes a CandidatosId.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_LECTIVO", referencedColumnName = "CD_LECTIVO"), @JoinColumn(name = "CD_CANDIDATO", referencedColumnName = "CD_CANDIDATO")})
	private Candidatos candidatos;

	/**
	 * Same two-column pattern for Alunos, on CD_CURSO and CD_ALUNO.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO"), @JoinColumn(name = "CD_ALUNO", referencedColumnName = "CD_ALUNO")})
	private Alunos alunos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_ENTIDADE")
	private TableEntidades tableEntidades;

	public static HibernateDataSet<Contascorrentes> getDataSetInstance() {
		return ALRATROFactory.dataSet(Contascorrentes.class);
	}

	public Long getNumberConta() {
		return numberConta;
	}

	public Candidatos getCandidatos() {
		return candidatos;
	}

	public void setCandidatos(Candidatos candidatos) {
		this.candidatos = candidatos;
	}

	public void setCandidatosProxyFromId(CandidatosId id) {
		// Hibernate's load builds a reference without querying, so an id with no row is not
		// noticed here and only surfaces when the proxy is first read; a null id clears the link.
		this.candidatos = id == null ? null : ALRATROFactory.getSession(null).load(Candidatos.class, id);
	}

	public Alunos getAlunos() {
		return alunos;
	}

	public AlunosId getAlunosId() {
		return alunos == null ? null : alunos.getId();
	}

	public void setAlunosInstanceFromId(AlunosId id) {
		// Hibernate's get queries now; if no Alunos row has the id, the link becomes null, just as
		// when the id is null.
		this.alunos = id == null ? null : ALRATROFactory.getSession(null).get(Alunos.class, id);
	}

	public TableEntidades getTableEntidades() {
		return tableEntidades;
	}

	public void setTableEntidades(TableEntidades tableEntidades) {
		this.tableEntidades = tableEntidades;
	}

	public Long getTableEntidadesId() {
		// A null link gives null instead of throwing.
		return tableEntidades == null ? null : tableEntidades.getCodeEntidad();
	}

	/**
	 * The proxy form sets the link without a query; the instance form below queries now and sets
	 * null for an unknown id, so use it when the row must exist at once.
	 */
	public void setTableEntidadesProxyFromId(Long id) {
		this.tableEntidades = id == null ? null : ALRATROFactory.getSession(null).load(TableEntidades.class, id);
	}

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

		public Alunos.Relations alunos() {
			return new Alunos.Relations(buildPath("alunos"));
		}

		public Candidatos.Relations candidatos() {
			return new Candidatos.Relations(buildPath("candidatos"));
		}

		public TableEntidades.Relations tableEntidades() {
			return new TableEntidades.Relations(buildPath("tableEntidades"));
		}

		public String NUMBERCONTA() {
			return buildPath("numberConta");
		}
	}
}
