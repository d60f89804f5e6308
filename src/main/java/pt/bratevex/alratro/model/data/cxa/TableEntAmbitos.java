/*
 * Maps a TBENT_AMBITOS row: one scope of a TableEntidades entity, keyed in TableEntAmbitosId by
 * entity code plus scope value. The entity link here is the owning side of
 * TableEntidades.tableEntAmbitos. It can be set from an object, or from an id through load or get.
 */
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Âmbito (scope) de uma entidade: uma entidade tem um ou mais.
 */
@Entity
@Table(name = "TBENT_AMBITOS")
public class TableEntAmbitos extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TableEntAmbitosId id;

	/**
	 * CD_ENTIDAD is written only through id.codeEntidad. Setting tableEntidades, by object or by
	 * id, changes the in-memory link but not the stored code, so keep both in step when creating a
	 * row.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_ENTIDAD", insertable = false, updatable = false)
	private TableEntidades tableEntidades;

	public TableEntAmbitosId getId() {
		return id;
	}

	public void setId(TableEntAmbitosId id) {
		this.id = id;
	}

	public TableEntidades getTableEntidades() {
		return tableEntidades;
	}

	public void setTableEntidades(TableEntidades tableEntidades) {
		this.tableEntidades = tableEntidades;
	}

	public Long getTableEntidadesId() {
		return tableEntidades == null ? null : tableEntidades.getCodeEntidad();
	}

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

		/**
		 * Steps into the key's paths, as in FK().id().AMBITO().
		 */
		public TableEntAmbitosId.Relations id() {
			return new TableEntAmbitosId.Relations(buildPath("id"));
		}
	}
}
