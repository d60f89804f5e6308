/*
 * Maps TBTIPISES, exemption types, to a bean that holds only its numeric key from column
 * CD_TIPISE, read through getCodeTipise(). FK() starts a Relations with a null path whose
 * CODETIPISE() gives the key's property name.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Tipo de isencao.
 */
@Entity
@Table(name = "TBTIPISES")
public class TableTipises extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_TIPISE")
	private Long codeTipise;

	public Long getCodeTipise() {
		return codeTipise;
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
		 * The field is codeTipise, in the singular, and the path must use that exact name.
		 */
		public String CODETIPISE() {
			return buildPath("codeTipise");
		}
	}
}
