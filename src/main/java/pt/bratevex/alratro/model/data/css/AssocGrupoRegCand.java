/*
 * Maps ASSOC_GRUPO_REG_CAND, an application regime's prerequisite group, to an entity keyed by
 * AssocGrupoRegCandId. The group and regime links reuse the key's columns with insertable and
 * updatable off, so the stored pair comes only from the id and the links only reflect it. The
 * regime link can be set from an object or, by reading the row with the session's get, from an id.
 * FK()/Relations give a path into the regime.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Grupo de pre-requisitos de um regime de candidatura.
 */
@Entity
@Table(name = "ASSOC_GRUPO_REG_CAND")
public class AssocGrupoRegCand extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private AssocGrupoRegCandId id;

	/**
	 * Reads CD_GRUPO_PR as a group object but never writes it; the value in the row comes from the
	 * id.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_GRUPO_PR", insertable = false, updatable = false)
	private TableGrupoPr tableGrupoPr;

	/**
	 * The same column as the id's regime code and read-only, so setting the regime does not change
	 * which row this is.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_REG_CAND", insertable = false, updatable = false)
	private TableRegCand tableRegCand;

	public AssocGrupoRegCandId getId() {
		return id;
	}

	public void setId(AssocGrupoRegCandId id) {
		this.id = id;
	}

	public TableGrupoPr getTableGrupoPr() {
		return tableGrupoPr;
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

	/**
	 * A null id clears the link. Otherwise get reads the row at once and sets null when no regime
	 * has that code.
	 */
	public void setTableRegCandInstanceFromId(Long id) {
		this.tableRegCand = id == null ? null : ALRATROFactory.getSession(null).get(TableRegCand.class, id);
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
		 * Continues the path through tableRegCand into TableRegCand's own accessors.
		 */
		public TableRegCand.Relations tableRegCand() {
			return new TableRegCand.Relations(buildPath("tableRegCand"));
		}
	}
}
