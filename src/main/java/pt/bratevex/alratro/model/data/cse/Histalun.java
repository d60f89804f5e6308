/*
 * Maps a HISTALUN row keyed by curso, aluno and lectivo, with a CD_A_S_CUR value and lazy
 * many-to-one links to the lectivo table, the student, the ramo and a plano especial. Most links
 * reuse id columns and are read only. The helper methods turn a bare key into a reference through
 * the factory's Hibernate session, either as a proxy (load) or as the loaded row (get). Relations
 * exposes a property path for each link.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Historico de um aluno num ano lectivo (curso, plano, ramo).
 */
@Entity
@Table(name = "HISTALUN")
public class Histalun extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private HistalunId id;

	@Column(name = "CD_A_S_CUR")
	private Long codeASCur;

	/**
	 * CD_LECTIVO is also in the id, so this link is read only. Setting a different TableLectivo,
	 * including through the FromId helpers, leaves the stored lectivo unchanged.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO", insertable = false, updatable = false)
	private TableLectivo tableLectivo;

	/**
	 * Joins on curso and aluno from the id, so like tableLectivo this link never writes its
	 * columns.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO", insertable = false, updatable = false), @JoinColumn(name = "CD_ALUNO", referencedColumnName = "CD_ALUNO", insertable = false, updatable = false)})
	private Alunos alunos;

	/**
	 * CD_PLANO and CD_RAMO are mapped only here, and with insertable and updatable false none of
	 * the three columns is written through this entity; CD_CURSO comes from the id.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO", insertable = false, updatable = false), @JoinColumn(name = "CD_PLANO", referencedColumnName = "CD_PLANO", insertable = false, updatable = false), @JoinColumn(name = "CD_RAMO", referencedColumnName = "CD_RAMO", insertable = false, updatable = false)})
	private Ramos ramos;

	/**
	 * Unlike the other links, this one owns ID_PLANO_ESPECIAL, so a flush writes the referenced
	 * row's id, or null, to that column.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_PLANO_ESPECIAL")
	private PlanoEspecial planoEspecial;

	public static HibernateDataSet<Histalun> getDataSetInstance() {
		return ALRATROFactory.dataSet(Histalun.class);
	}

	public HistalunId getId() {
		return id;
	}

	public void setId(HistalunId id) {
		this.id = id;
	}

	public Long getCodeASCur() {
		return codeASCur;
	}

	public void setCodeASCur(Long codeASCur) {
		this.codeASCur = codeASCur;
	}

	public TableLectivo getTableLectivo() {
		return tableLectivo;
	}

	public void setTableLectivo(TableLectivo tableLectivo) {
		this.tableLectivo = tableLectivo;
	}

	public String getTableLectivoId() {
		// Returns null when no lectivo is linked instead of throwing.
		return tableLectivo == null ? null : tableLectivo.getCodeLectivo();
	}

	public void setTableLectivoProxyFromId(String id) {
		// Session.load returns a reference without querying, so an unknown id fails only when the
		// proxy is first used. A null id clears the link and is never passed to the session, which
		// Hibernate would reject.
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).load(TableLectivo.class, id);
	}

	public void setTableLectivoInstanceFromId(String id) {
		// Session.get queries at once, or uses the session cache, and returns null when no row has
		// this id, so the link then becomes null.
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).get(TableLectivo.class, id);
	}

	public Alunos getAlunos() {
		return alunos;
	}

	public AlunosId getAlunosId() {
		return alunos == null ? null : alunos.getId();
	}

	public void setAlunosInstanceFromId(AlunosId id) {
		// Uses get, like setTableLectivoInstanceFromId, so a key with no matching row leaves
		// alunos null.
		this.alunos = id == null ? null : ALRATROFactory.getSession(null).get(Alunos.class, id);
	}

	public Ramos getRamos() {
		return ramos;
	}

	public PlanoEspecial getPlanoEspecial() {
		return planoEspecial;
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

		public HistalunId.Relations id() {
			return new HistalunId.Relations(buildPath("id"));
		}

		public PlanoEspecial.Relations planoEspecial() {
			return new PlanoEspecial.Relations(buildPath("planoEspecial"));
		}

		public Ramos.Relations ramos() {
			return new Ramos.Relations(buildPath("ramos"));
		}

		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}
	}
}
