/*
 * Maps a row of TBGRUPO_PR, a group of prerequisites whose id comes from a database sequence. It
 * is the target of four one-to-many links: prerequisite associations, course associations, regime
 * associations and candidate groups, each owned by a field named tableGrupoPr on the other entity.
 * FK() and Relations give query paths into three of those linked entities.
 */
package pt.bratevex.alratro.model.data.css;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Grupo de pre-requisitos.
 */
@Entity
@Table(name = "TBGRUPO_PR")
public class TableGrupoPr extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Hibernate takes the next value of SEQ_GRUPO_PR when the entity is persisted; with
	 * allocationSize 1 it asks the sequence once per new row, so ids match the sequence one to
	 * one, and the field is null until then.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_GRUPO_PR")
	@SequenceGenerator(name = "SEQ_GRUPO_PR", sequenceName = "SEQ_GRUPO_PR", allocationSize = 1)
	@Column(name = "CD_GRUPO_PR")
	private Long codeGrupoPr;

	@Column(name = "DS_GRUPO_PR")
	private String descGrupoPr;

	/**
	 * These four sets start empty for a new object, so callers can iterate without a null check;
	 * links must be changed on the owning side to reach the database.
	 */
	@OneToMany(mappedBy = "tableGrupoPr")
	private Set<AssocPreReqGrupo> assocPreReqGrupos = new HashSet<AssocPreReqGrupo>();

	@OneToMany(mappedBy = "tableGrupoPr")
	private Set<AssocGrupoCurso> assocGrupoCursos = new HashSet<AssocGrupoCurso>();

	@OneToMany(mappedBy = "tableGrupoPr")
	private Set<AssocGrupoRegCand> assocGrupoRegCands = new HashSet<AssocGrupoRegCand>();

	@OneToMany(mappedBy = "tableGrupoPr")
	private Set<GruposCand> gruposCands = new HashSet<GruposCand>();

	public Long getCodeGrupoPr() {
		return codeGrupoPr;
	}

	public String getDescGrupoPr() {
		return descGrupoPr;
	}

	public Set<AssocPreReqGrupo> getAssocPreReqGrupos() {
		return assocPreReqGrupos;
	}

	public Set<AssocGrupoCurso> getAssocGrupoCursos() {
		return assocGrupoCursos;
	}

	public Set<AssocGrupoRegCand> getAssocGrupoRegCands() {
		return assocGrupoRegCands;
	}

	public Set<GruposCand> getGruposCands() {
		return gruposCands;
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
		 * Each method returns the target's Relations started at this path extended by the
		 * collection name, so its methods name fields reached through that join.
		 */
		public AssocGrupoCurso.Relations assocGrupoCursos() {
			return new AssocGrupoCurso.Relations(buildPath("assocGrupoCursos"));
		}

		public AssocGrupoRegCand.Relations assocGrupoRegCands() {
			return new AssocGrupoRegCand.Relations(buildPath("assocGrupoRegCands"));
		}

		public AssocPreReqGrupo.Relations assocPreReqGrupos() {
			return new AssocPreReqGrupo.Relations(buildPath("assocPreReqGrupos"));
		}
	}
}
