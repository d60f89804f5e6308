/*
 * Maps TBSIT_PROF, professional situations, to a bean with a numeric key and a description, both
 * readable only through getters. Its Relations, reached through FK(), declares no property
 * accessors of its own, so only what it inherits from AbstractRelations is available.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Situacao profissional.
 */
@Entity
@Table(name = "TBSIT_PROF")
public class TableSitProf extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_SIT_PROF")
	private Long codeSitProf;

	@Column(name = "DS_SIT_PROF")
	private String descSitProf;

	public Long getCodeSitProf() {
		return codeSitProf;
	}

	public String getDescSitProf() {
		return descSitProf;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * Holds just the path given to the constructor, which FK() passes as null.
	 */
	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}
	}
}
