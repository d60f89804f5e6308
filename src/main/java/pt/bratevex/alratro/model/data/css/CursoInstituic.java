/*
 * Maps CURSO_INSTITUIC, the pairing of a CursoCand with a TableInstituic under the key
 * CursoInstituicId, plus its own plano, ramo and UC columns and a writable link to a Cursos row.
 * The key columns are mapped again as read-only associations, so the constructor taking id, course
 * and institution must be given matching values for the objects to agree. Two inverse collections
 * reach the ContigCurso and JurisCursos rows that point here. getInstance, getProxy and
 * getDataSetInstance are the static entry points.
 */
package pt.bratevex.alratro.model.data.css;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.data.cse.Cursos;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Curso de candidatura numa instituicao.
 */
@Entity
@Table(name = "CURSO_INSTITUIC")
public class CursoInstituic extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private CursoInstituicId id;

	@Column(name = "ACTIVO")
	private String activo;

	@Column(name = "CD_PLANO")
	private Long codePlano;

	@Column(name = "CD_RAMO")
	private Long codeRamo;

	@Column(name = "MINIMO_UC")
	private Long minimoUc;

	@Column(name = "MAXIMO_UC")
	private Long maximoUc;

	/**
	 * Read-only over the CD_CURSO part of the key: only id.codeCurso is written, so this field
	 * must name the same course or in-memory reads will differ from the stored row.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_CURSO", insertable = false, updatable = false)
	private CursoCand cursoCand;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_INSTITUIC", insertable = false, updatable = false)
	private TableInstituic tableInstituic;

	/**
	 * The only association here whose column, CD_CURSO_CSE, is written from the object.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_CURSO_CSE")
	private Cursos cursos;

	/**
	 * Inverse of ContigCurso.cursoInstituic, itself read-only; rows are matched through the
	 * CD_CURSO and CD_INSTITUIC key columns of ContigCurso.
	 */
	@OneToMany(mappedBy = "cursoInstituic")
	private Set<ContigCurso> contigCursos = new HashSet<ContigCurso>();

	@OneToMany(mappedBy = "cursoInstituic")
	private Set<JurisCursos> jurisCursoses = new HashSet<JurisCursos>();

	/** The row with the id, or null. */
	public static CursoInstituic getInstance(CursoInstituicId id) {
		return id == null ? null : ALRATROFactory.getSession(null).get(CursoInstituic.class, id);
	}

	/** A reference to the row with the id, loaded on first use. */
	public static CursoInstituic getProxy(CursoInstituicId id) {
		// Session.load returns a proxy without checking that the row exists; unlike getInstance
		// there is no null check, so the id must not be null.
		return ALRATROFactory.getSession(null).load(CursoInstituic.class, id);
	}

	public static HibernateDataSet<CursoInstituic> getDataSetInstance() {
		return ALRATROFactory.dataSet(CursoInstituic.class);
	}

	public CursoInstituicId getId() {
		return id;
	}

	public void setId(CursoInstituicId id) {
		this.id = id;
	}

	public String getActivo() {
		return activo;
	}

	public Long getCodePlano() {
		return codePlano;
	}

	public Long getCodeRamo() {
		return codeRamo;
	}

	public Long getMinimoUc() {
		return minimoUc;
	}

	public Long getMaximoUc() {
		return maximoUc;
	}

	public CursoCand getCursoCand() {
		return cursoCand;
	}

	public Long getCursoCandId() {
		return cursoCand == null ? null : cursoCand.getCodeCurso();
	}

	public TableInstituic getTableInstituic() {
		return tableInstituic;
	}

	public Long getTableInstituicId() {
		return tableInstituic == null ? null : tableInstituic.getCodeInstituic();
	}

	public Cursos getCursos() {
		return cursos;
	}

	public Set<ContigCurso> getContigCursos() {
		return contigCursos;
	}

	public Set<JurisCursos> getJurisCursoses() {
		return jurisCursoses;
	}

	public CursoInstituic() {}

	/**
	 * Stores the three values as given; nothing checks that cursoCand and tableInstituic carry the
	 * codes held in id.
	 */
	public CursoInstituic(CursoInstituicId id, CursoCand cursoCand, TableInstituic tableInstituic) {
		this.id = id;
		this.cursoCand = cursoCand;
		this.tableInstituic = tableInstituic;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public ContigCurso.Relations contigCursos() {
			return new ContigCurso.Relations(buildPath("contigCursos"));
		}

		public CursoCand.Relations cursoCand() {
			return new CursoCand.Relations(buildPath("cursoCand"));
		}

		public Cursos.Relations cursos() {
			return new Cursos.Relations(buildPath("cursos"));
		}

		public CursoInstituicId.Relations id() {
			return new CursoInstituicId.Relations(buildPath("id"));
		}

		public JurisCursos.Relations jurisCursoses() {
			return new JurisCursos.Relations(buildPath("jurisCursoses"));
		}

		public TableInstituic.Relations tableInstituic() {
			return new TableInstituic.Relations(buildPath("tableInstituic"));
		}

		public String ACTIVO() {
			return buildPath("activo");
		}
	}
}
