/*
 * Maps one row of ASSOC_CURSO_INST_PROV, which links a provenance course to a provenance
 * institution. The row's key is the embedded AssocCursoInstProvId, whose two columns are also the
 * join columns of the two lazy references. So the key decides what is written and the references
 * are read-only views of the same columns. Relations starts query paths at this entity and steps
 * into the key through id().
 */
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Curso de proveniencia numa instituicao de proveniencia.
 */
@Entity
@Table(name = "ASSOC_CURSO_INST_PROV")
public class AssocCursoInstProv extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private AssocCursoInstProvId id;

	/**
	 * insertable and updatable are false because CD_CURSO is already written through the id, so
	 * setting this reference alone never changes the stored course; the same holds for
	 * CD_INSTITUICAO below.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_CURSO", insertable = false, updatable = false)
	private TableCursosProv tableCursosProv;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_INSTITUICAO", insertable = false, updatable = false)
	private TableInstProv tableInstProv;

	public AssocCursoInstProvId getId() {
		return id;
	}

	public void setId(AssocCursoInstProvId id) {
		this.id = id;
	}

	public TableCursosProv getTableCursosProv() {
		return tableCursosProv;
	}

	public void setTableCursosProv(TableCursosProv tableCursosProv) {
		this.tableCursosProv = tableCursosProv;
	}

	public TableInstProv getTableInstProv() {
		return tableInstProv;
	}

	public void setTableInstProv(TableInstProv tableInstProv) {
		this.tableInstProv = tableInstProv;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public AssocCursoInstProvId.Relations id() {
			return new AssocCursoInstProvId.Relations(buildPath("id"));
		}
	}
}
