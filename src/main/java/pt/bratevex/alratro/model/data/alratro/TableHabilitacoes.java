/*
 * Maps each row of TBHABILITACOES to a read-only entity with a numeric code as key and a
 * description. FK() starts a Relations chain whose DESCHABILITACAO() gives the property path of
 * the description for use in queries.
 */
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Habilitacao.
 */
@Entity
@Table(name = "TBHABILITACOES")
public class TableHabilitacoes extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_HABILITACAO")
	private Long codeHabilitacao;

	@Column(name = "DS_HABILITACAO")
	private String descHabilitacao;

	public Long getCodeHabilitacao() {
		return codeHabilitacao;
	}

	public String getDescHabilitacao() {
		return descHabilitacao;
	}

	/**
	 * Starts from a null path, so no parent prefix is passed on to buildPath.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String DESCHABILITACAO() {
			return buildPath("descHabilitacao");
		}
	}
}
