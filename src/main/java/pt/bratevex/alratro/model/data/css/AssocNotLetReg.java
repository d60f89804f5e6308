/*
 * Maps ASSOC_NOT_LET_REG, the grade used for a regime in a school year, to an entity with a
 * three-part embedded key. Unlike the other association classes, the links to grade, school year
 * and regime are writable and marked @MapsId, so on persist the provider copies each linked
 * object's key into the matching id field. A row is therefore built by setting the three links
 * rather than the id. The school year can be linked by reference (load) or by reading its row
 * (get), and the regime by reading its row. FK()/Relations give paths into all three related
 * entities.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Classificacao usada num regime e ano lectivo.
 */
@Entity
@Table(name = "ASSOC_NOT_LET_REG")
public class AssocNotLetReg extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/** Filled from the three relations (a row is made by setting them). */
	@EmbeddedId
	private AssocNotLetRegId id = new AssocNotLetRegId();

	@MapsId("codeNota")
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_NOTA")
	private TableNotas tableNotas;

	/**
	 * Fills the id's codeLectivo from the school year's String key; its CD_LECTIVO column is
	 * written through this relation.
	 */
	@MapsId("codeLectivo")
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO")
	private TableLectivo tableLectivo;

	/**
	 * Fills the id's codeRegCand from the regime's key when the row is persisted.
	 */
	@MapsId("codeRegCand")
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_REG_CAND")
	private TableRegCand tableRegCand;

	public AssocNotLetRegId getId() {
		return id;
	}

	public void setId(AssocNotLetRegId id) {
		this.id = id;
	}

	public TableNotas getTableNotas() {
		return tableNotas;
	}

	public void setTableNotas(TableNotas tableNotas) {
		this.tableNotas = tableNotas;
	}

	public TableLectivo getTableLectivo() {
		return tableLectivo;
	}

	public void setTableLectivo(TableLectivo tableLectivo) {
		this.tableLectivo = tableLectivo;
	}

	public String getTableLectivoId() {
		return tableLectivo == null ? null : tableLectivo.getCodeLectivo();
	}

	/**
	 * A null id clears the link. Otherwise load gives a reference with no query, so a school year
	 * code with no row fails only when the reference is first used.
	 */
	public void setTableLectivoProxyFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).load(TableLectivo.class, id);
	}

	/**
	 * A null id clears the link. Otherwise get reads the school year row, leaving the link null if
	 * there is none, which would leave that part of the key unset.
	 */
	public void setTableLectivoInstanceFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).get(TableLectivo.class, id);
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
	 * A null id clears the link. Otherwise get reads the regime row, and an unknown code leaves
	 * the link null.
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
		 * Each accessor continues the path into the related entity's Relations, so their accessors
		 * name fields through this association.
		 */
		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}

		public TableNotas.Relations tableNotas() {
			return new TableNotas.Relations(buildPath("tableNotas"));
		}

		public TableRegCand.Relations tableRegCand() {
			return new TableRegCand.Relations(buildPath("tableRegCand"));
		}
	}
}
