/*
 * Maps an IFINANCEIRA row to an id and an abbreviation, both read-only here, and offers a
 * Relations builder with query paths for both properties.
 */
package pt.bratevex.alratro.model.data.cxa;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Instituicao financeira.
 */
@Entity
@Table(name = "IFINANCEIRA")
public class Ifinanceira extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is not generated: it is the value already stored in the table. With no setters,
	 * Hibernate fills both fields directly.
	 */
	@Id
	@Column(name = "ID_IFINANCEIRA")
	private Long idIfinanceira;

	@Column(name = "ABREVIATURA")
	private String abreviatura;

	public Long getIdIfinanceira() {
		return idIfinanceira;
	}

	public String getAbreviatura() {
		return abreviatura;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String ABREVIATURA() {
			return buildPath("abreviatura");
		}

		public String IDIFINANCEIRA() {
			return buildPath("idIfinanceira");
		}
	}
}
