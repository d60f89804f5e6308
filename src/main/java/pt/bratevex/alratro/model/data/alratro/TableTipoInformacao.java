/*
 * Maps TBTIPO_INFORMACAO rows, an assigned ID and a description of a kind of extra information
 * about an individual, to a mutable entity. getDataSetInstance gives the factory's data set for
 * it, and Relations provides the two property paths for queries.
 */
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Tipo de outra informacao de um individuo.
 */
@Entity
@Table(name = "TBTIPO_INFORMACAO")
public class TableTipoInformacao extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * No generator is declared, so code that creates a new type must set the ID before persisting.
	 */
	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "DESCRICAO")
	private String descricao;

	public static HibernateDataSet<TableTipoInformacao> getDataSetInstance() {
		return ALRATROFactory.dataSet(TableTipoInformacao.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public String DESCRICAO() {
			return buildPath("descricao");
		}

		public String ID() {
			return buildPath("id");
		}
	}
}
