/*
 * Maps TBREGIME_FREQ, attendance regimes, to a bean with a String key and a description, both
 * readable only through getters. FK() starts a Relations with a null path, and it offers a
 * property path for the description but none for the key.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Regime de frequencia.
 */
@Entity
@Table(name = "TBREGIME_FREQ")
public class TableRegimeFreq extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_REGIME")
	private String codeRegime;

	@Column(name = "DS_REGIME")
	private String descRegime;

	public String getCodeRegime() {
		return codeRegime;
	}

	public String getDescRegime() {
		return descRegime;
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
		 * The name passed must stay equal to the field name descRegime, since the path is built
		 * from that text.
		 */
		public String DESCREGIME() {
			return buildPath("descRegime");
		}
	}
}
