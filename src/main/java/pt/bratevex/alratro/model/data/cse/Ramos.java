/*
 * Maps a RAMOS row keyed by curso, plano and ramo, with a lazy, read-only link to the parent
 * Planos row chosen by the id's curso and plano. Relations lets query paths continue into that
 * plano.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Ramo de um plano de estudos.
 */
@Entity
@Table(name = "RAMOS")
public class Ramos extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private RamosId id;

	/**
	 * Both join columns belong to the id, so this link is read only and cannot move the ramo to
	 * another plano; only the id sets those columns.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO", insertable = false, updatable = false), @JoinColumn(name = "CD_PLANO", referencedColumnName = "CD_PLANO", insertable = false, updatable = false)})
	private Planos planos;

	public RamosId getId() {
		return id;
	}

	public void setId(RamosId id) {
		this.id = id;
	}

	public Planos getPlanos() {
		return planos;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public Planos.Relations planos() {
			return new Planos.Relations(buildPath("planos"));
		}
	}
}
