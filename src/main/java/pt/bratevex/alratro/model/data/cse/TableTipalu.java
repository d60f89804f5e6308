/*
 * Maps TBTIPALU, student types, to a bean that holds only its numeric key, read through
 * getCodeTipalu(). FK() starts a Relations with a null path whose CODETIPALU() gives the key's
 * property name.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Tipo de aluno.
 */
@Entity
@Table(name = "TBTIPALU")
public class TableTipalu extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_TIPALU")
	private Long codeTipalu;

	public Long getCodeTipalu() {
		return codeTipalu;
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
		 * The string passed must match the field name codeTipalu, or the built path names no
		 * property.
		 */
		public String CODETIPALU() {
			return buildPath("codeTipalu");
		}
	}
}
