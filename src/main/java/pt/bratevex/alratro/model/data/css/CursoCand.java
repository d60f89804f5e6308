/*
 * Maps CURSO_CAND rows keyed by the course code, with lazy links to TableGrausCurso,
 * TableRegimeFreq and a parent CursoCand through CD_CURSO_PAI. Two inverse collections list the
 * CursoInstituic and TableEmolCand rows whose cursoCand points here. getInstance and
 * getDataSetInstance are the entry points for loading, Relations builds query paths over the
 * entity, and Fields lists the names of its simple columns.
 */
package pt.bratevex.alratro.model.data.css;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cse.TableGrausCurso;
import pt.bratevex.alratro.model.data.cse.TableRegimeFreq;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Curso a que se pode candidatar (ou unidade curricular isolada).
 */
@Entity
@Table(name = "CURSO_CAND")
public class CursoCand extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_CURSO")
	private Long codeCurso;

	@Column(name = "NM_CURSO")
	private String nameCurso;

	@Column(name = "PUBLICO")
	private String publico;

	@Column(name = "UCI")
	private String uci;

	@Column(name = "CURSO_UCI")
	private String cursoUci;

	@Column(name = "ADMISSAO_AUTOMATICA")
	private String admissaoAutomatica;

	@Column(name = "NR_INDICE")
	private BigDecimal numberIndice;

	@Column(name = "SERIACAO_ORDEM_CAND")
	private String seriacaoOrdemCand;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_GRAU")
	private TableGrausCurso tableGrausCurso;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_REGIME")
	private TableRegimeFreq tableRegimeFreq;

	/**
	 * Self-reference: the parent is another CursoCand, so chains of parents can be walked through
	 * getCursoCand; a null CD_CURSO_PAI leaves it null.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_CURSO_PAI")
	private CursoCand cursoCand;

	/**
	 * Inverse side (mappedBy): the link is stored by CursoInstituic.cursoCand, so adding to this
	 * set writes nothing. Starting with an empty set means a new, unsaved instance returns an
	 * empty set rather than null.
	 */
	@OneToMany(mappedBy = "cursoCand")
	private Set<CursoInstituic> cursoInstituics = new HashSet<CursoInstituic>();

	@OneToMany(mappedBy = "cursoCand")
	private Set<TableEmolCand> tableEmolCands = new HashSet<TableEmolCand>();

	/** The row with the id, or null. */
	public static CursoCand getInstance(Long id) {
		// Session.get queries at once and returns null when no row has the code; the null check
		// keeps a null id from reaching the session.
		return id == null ? null : ALRATROFactory.getSession(null).get(CursoCand.class, id);
	}

	public static HibernateDataSet<CursoCand> getDataSetInstance() {
		return ALRATROFactory.dataSet(CursoCand.class);
	}

	public Long getCodeCurso() {
		return codeCurso;
	}

	public void setCodeCurso(Long codeCurso) {
		this.codeCurso = codeCurso;
	}

	public String getNameCurso() {
		return nameCurso;
	}

	public String getPublico() {
		return publico;
	}

	public String getUci() {
		return uci;
	}

	public void setUci(String uci) {
		this.uci = uci;
	}

	public String getCursoUci() {
		return cursoUci;
	}

	public void setCursoUci(String cursoUci) {
		this.cursoUci = cursoUci;
	}

	public String getAdmissaoAutomatica() {
		return admissaoAutomatica;
	}

	public BigDecimal getNumberIndice() {
		return numberIndice;
	}

	public void setNumberIndice(BigDecimal numberIndice) {
		this.numberIndice = numberIndice;
	}

	public String getSeriacaoOrdemCand() {
		return seriacaoOrdemCand;
	}

	public TableGrausCurso getTableGrausCurso() {
		return tableGrausCurso;
	}

	public TableRegimeFreq getTableRegimeFreq() {
		return tableRegimeFreq;
	}

	public void setTableRegimeFreq(TableRegimeFreq tableRegimeFreq) {
		this.tableRegimeFreq = tableRegimeFreq;
	}

	public String getTableRegimeFreqId() {
		return tableRegimeFreq == null ? null : tableRegimeFreq.getCodeRegime();
	}

	public CursoCand getCursoCand() {
		return cursoCand;
	}

	/**
	 * Returns the parent's code, or null when the course has no parent.
	 */
	public Long getCursoCandId() {
		return cursoCand == null ? null : cursoCand.getCodeCurso();
	}

	public Set<CursoInstituic> getCursoInstituics() {
		return cursoInstituics;
	}

	public Set<TableEmolCand> getTableEmolCands() {
		return tableEmolCands;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public CursoCand.Relations cursoCand() {
			return new CursoCand.Relations(buildPath("cursoCand"));
		}

		public CursoInstituic.Relations cursoInstituics() {
			return new CursoInstituic.Relations(buildPath("cursoInstituics"));
		}

		/**
		 * Returns the path of a simple property for use in query conditions, built onto this
		 * Relations' own path.
		 */
		public String CODECURSO() {
			return buildPath("codeCurso");
		}

		public String CURSOUCI() {
			return buildPath("cursoUci");
		}

		public String NAMECURSO() {
			return buildPath("nameCurso");
		}

		public String PUBLICO() {
			return buildPath("publico");
		}

		public String UCI() {
			return buildPath("uci");
		}
	}

	public static class Fields {

		public static String[] values() {
			// Names of the eight simple column properties in mapping order, with associations and
			// collections left out. A new array is built on each call, so callers may change it.
			return new String[] {"codeCurso", "nameCurso", "publico", "uci", "cursoUci", "admissaoAutomatica", "numberIndice", "seriacaoOrdemCand"};
		}
	}
}
