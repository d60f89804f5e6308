/*
 * Maps ASSOC_GRUPO_CURSO, a course's prerequisite group, to an entity with an active flag and a
 * two-column key, AssocGrupoCursoId. The links to the group and the candidate course reuse the
 * key's columns with insertable and updatable off, so only the id writes them, and they have
 * getters but no setters. FK()/Relations give paths into the course, the id and the active flag.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Grupo de pre-requisitos de um curso.
 */
@Entity
@Table(name = "ASSOC_GRUPO_CURSO")
public class AssocGrupoCurso extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private AssocGrupoCursoId id;

	@Column(name = "ACTIVO")
	private String activo;

	/**
	 * Shares CD_GRUPO_PR with the id and is never written, so the group in a row changes only
	 * through the id.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_GRUPO_PR", insertable = false, updatable = false)
	private TableGrupoPr tableGrupoPr;

	/**
	 * Shares CD_CURSO with the id; loaded lazily, so reading it needs an open session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_CURSO", insertable = false, updatable = false)
	private CursoCand cursoCand;

	public AssocGrupoCursoId getId() {
		return id;
	}

	public void setId(AssocGrupoCursoId id) {
		this.id = id;
	}

	public String getActivo() {
		return activo;
	}

	public TableGrupoPr getTableGrupoPr() {
		return tableGrupoPr;
	}

	public CursoCand getCursoCand() {
		return cursoCand;
	}

	/**
	 * Gives the course's code, or null if no course is linked.
	 */
	public Long getCursoCandId() {
		return cursoCand == null ? null : cursoCand.getCodeCurso();
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		/**
		 * Continues the path through cursoCand so CursoCand's own accessors name fields starting
		 * from this entity.
		 */
		public CursoCand.Relations cursoCand() {
			return new CursoCand.Relations(buildPath("cursoCand"));
		}

		public AssocGrupoCursoId.Relations id() {
			return new AssocGrupoCursoId.Relations(buildPath("id"));
		}

		public String ACTIVO() {
			return buildPath("activo");
		}
	}
}
