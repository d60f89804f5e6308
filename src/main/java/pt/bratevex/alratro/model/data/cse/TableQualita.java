/*
 * Maps TBQUALITA, the qualitative grades, to a bean that holds only its numeric key. UcExternas
 * reads that key through getCodeQualita(), and FK()/Relations give the key's property name for
 * queries.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Classificacao qualitativa.
 */
@Entity
@Table(name = "TBQUALITA")
public class TableQualita extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_QUALITA")
	private Long codeQualita;

	public Long getCodeQualita() {
		return codeQualita;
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
		 * Property path of the key, made by handing its field name to the inherited buildPath.
		 */
		public String CODEQUALITA() {
			return buildPath("codeQualita");
		}
	}
}
