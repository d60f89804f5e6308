/*
 * Maps ASSOC_CTG_REG_CAND, which links a quota to an application regime, to an entity whose key is
 * the two-column AssocCtgRegCandId. The two @ManyToOne links reuse the key's columns with
 * insertable and updatable off, so the stored values come only from the embedded id and the links
 * are read views. setTableRegCandInstanceFromId fills the regime link from an id with the
 * session's get. FK()/Relations give paths into the id and into the regime.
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
 * Contingente disponivel num regime de candidatura.
 */
@Entity
@Table(name = "ASSOC_CTG_REG_CAND")
public class AssocCtgRegCand extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private AssocCtgRegCandId id;

	/**
	 * Shares column CD_CONTIGENTE with the id and is neither inserted nor updated, so setting this
	 * object does not change the stored key; change the id for that.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_CONTIGENTE", insertable = false, updatable = false)
	private TableContigente tableContigente;

	/**
	 * Shares CD_REG_CAND with the id; as with the quota link, only the id writes this column.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_REG_CAND", insertable = false, updatable = false)
	private TableRegCand tableRegCand;

	public AssocCtgRegCandId getId() {
		return id;
	}

	public void setId(AssocCtgRegCandId id) {
		this.id = id;
	}

	public TableContigente getTableContigente() {
		return tableContigente;
	}

	public void setTableContigente(TableContigente tableContigente) {
		this.tableContigente = tableContigente;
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
	 * A null id clears the link. Otherwise get reads the regime row, giving null if none exists;
	 * this never touches the stored key.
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
		 * Path into the embedded key, so AssocCtgRegCandId.Relations can name the key's fields.
		 */
		public AssocCtgRegCandId.Relations id() {
			return new AssocCtgRegCandId.Relations(buildPath("id"));
		}

		public TableRegCand.Relations tableRegCand() {
			return new TableRegCand.Relations(buildPath("tableRegCand"));
		}
	}
}
