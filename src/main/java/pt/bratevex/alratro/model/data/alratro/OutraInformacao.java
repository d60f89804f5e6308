/*
 * Holds one row of OUTRA_INFORMACAO: a free-text description tied to an Individuo and to a
 * TableTipoInformacao row, both loaded lazily. The individuo link can be set from an entity or
 * from a bare key. From a key it can be set either as an unfetched proxy or as a fetched instance.
 * The type link has only a getter. FK() starts a relation path that can continue into the
 * Individuo and TableTipoInformacao paths.
 */
package pt.bratevex.alratro.model.data.alratro;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Outra informacao de um individuo.
 */
@Entity
@Table(name = "OUTRA_INFORMACAO")
public class OutraInformacao extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Each insert draws its key from SEQ_OUTRA_INFORMACAO, and allocationSize 1 takes one value
	 * per new row with no cached block.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_OUTRA_INFORMACAO")
	@SequenceGenerator(name = "SEQ_OUTRA_INFORMACAO", sequenceName = "SEQ_OUTRA_INFORMACAO", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	/**
	 * Lazy, so the Individuo row is read only when this field is first used, which needs the
	 * session still open.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_INDIVIDUO")
	private Individuo individuo;

	@Column(name = "DESCRICAO")
	private String descricao;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_TIPO_INFORMACAO")
	private TableTipoInformacao tableTipoInformacao;

	public static HibernateDataSet<OutraInformacao> getDataSetInstance() {
		return ALRATROFactory.dataSet(OutraInformacao.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Individuo getIndividuo() {
		return individuo;
	}

	public void setIndividuo(Individuo individuo) {
		this.individuo = individuo;
	}

	/**
	 * Returns null when no individuo is set, instead of failing on the null reference.
	 */
	public Long getIndividuoId() {
		return individuo == null ? null : individuo.getIdIndividuo();
	}

	/**
	 * A null id clears the link. With a Hibernate session, load returns a proxy without reading
	 * the row, so a wrong id only fails when the proxy is first used.
	 */
	public void setIndividuoProxyFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).load(Individuo.class, id);
	}

	/**
	 * Unlike the proxy variant, get reads the row now and leaves the link null when no Individuo
	 * has that id.
	 */
	public void setIndividuoInstanceFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).get(Individuo.class, id);
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public TableTipoInformacao getTableTipoInformacao() {
		return tableTipoInformacao;
	}

	/**
	 * Starts a relation path with a null prefix, and each method of Relations extends it by one
	 * property name.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public Individuo.Relations individuo() {
			return new Individuo.Relations(buildPath("individuo"));
		}

		public TableTipoInformacao.Relations tableTipoInformacao() {
			return new TableTipoInformacao.Relations(buildPath("tableTipoInformacao"));
		}
	}

	public static class Fields {

		/**
		 * Lists only the two scalar properties; the associations are reached through Relations
		 * instead.
		 */
		public static String[] values() {
			return new String[] {"id", "descricao"};
		}
	}
}
