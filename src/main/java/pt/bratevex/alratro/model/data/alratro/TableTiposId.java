/*
 * Maps TBTIPOS_ID rows, a numeric code and a description of an identification document type, to an
 * entity with getters and no setters. Relations has no path methods beyond those of
 * AbstractRelations.
 */
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Tipo de documento de identificacao.
 */
@Entity
@Table(name = "TBTIPOS_ID")
public class TableTiposId extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_TIPO_ID")
	private Long codeTipoId;

	@Column(name = "DS_TIPO_ID")
	private String descTipoId;

	public Long getCodeTipoId() {
		return codeTipoId;
	}

	public String getDescTipoId() {
		return descTipoId;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}
	}
}
