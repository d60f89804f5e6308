/*
 * Maps TBTIPINS, enrolment types, to a bean whose key comes from column CD_TIP_INS and is read
 * only through getCodeTipins(). Its Relations, reached through FK(), declares no property
 * accessors, so it offers only what AbstractRelations provides.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Tipo de inscricao.
 */
@Entity
@Table(name = "TBTIPINS")
public class TableTipins extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_TIP_INS")
	private Long codeTipins;

	public Long getCodeTipins() {
		return codeTipins;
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
