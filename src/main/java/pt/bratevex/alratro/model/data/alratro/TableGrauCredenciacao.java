/*
 * Holds a TBGRAU_CREDENCIACAO row: an assigned id, a description and a lazy link to its
 * TableTipoCredenciacao, which has a getter only. Relations can walk into that type's relations or
 * return the descricao and id property paths as Strings. getDataSetInstance obtains the data set
 * for this class from ALRATROFactory.
 */
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Grau de credenciacao (de um tipo de credenciacao).
 */
@Entity
@Table(name = "TBGRAU_CREDENCIACAO")
public class TableGrauCredenciacao extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Assigned key with no generator, set through setId before an insert.
	 */
	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "DESCRICAO")
	private String descricao;

	/**
	 * Many grades can share one type, and the type row is read only on first access.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_TIPO_CREDENCIACAO")
	private TableTipoCredenciacao tableTipoCredenciacao;

	public static HibernateDataSet<TableGrauCredenciacao> getDataSetInstance() {
		return ALRATROFactory.dataSet(TableGrauCredenciacao.class);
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

	public TableTipoCredenciacao getTableTipoCredenciacao() {
		return tableTipoCredenciacao;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public TableTipoCredenciacao.Relations tableTipoCredenciacao() {
			return new TableTipoCredenciacao.Relations(buildPath("tableTipoCredenciacao"));
		}

		/**
		 * Like ID() below, this ends the chain with a property path String instead of another
		 * Relations object.
		 */
		public String DESCRICAO() {
			return buildPath("descricao");
		}

		public String ID() {
			return buildPath("id");
		}
	}
}
