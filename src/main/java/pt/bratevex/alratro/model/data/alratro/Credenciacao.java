/*
 * Maps a CREDENCIACAO row that ties one Individuo to one TableGrauCredenciacao entry. Its key
 * comes from SEQ_CREDENCIACAO and both references load lazily. The individual can be set as an
 * object, as a proxy from its id or as a row loaded by id. getDataSetInstance gives the data set
 * for querying this class, and Relations and Fields supply the property names those queries use.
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
 * Credenciacao de um individuo.
 */
@Entity
@Table(name = "CREDENCIACAO")
public class Credenciacao extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * allocationSize 1 makes Hibernate take one sequence value per insert, so each id matches a
	 * value the database sequence actually issued.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_CREDENCIACAO")
	@SequenceGenerator(name = "SEQ_CREDENCIACAO", sequenceName = "SEQ_CREDENCIACAO", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_INDIVIDUO")
	private Individuo individuo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_GRAU_CREDENCIACAO")
	private TableGrauCredenciacao tableGrauCredenciacao;

	public static HibernateDataSet<Credenciacao> getDataSetInstance() {
		return ALRATROFactory.dataSet(Credenciacao.class);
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

	public Long getIndividuoId() {
		return individuo == null ? null : individuo.getIdIndividuo();
	}

	/**
	 * Session.load returns an uninitialised proxy without querying; a missing row only surfaces as
	 * an exception when the proxy is first read. A null id clears the reference.
	 */
	public void setIndividuoProxyFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).load(Individuo.class, id);
	}

	/**
	 * Session.get queries at once, or reuses the row already in the session, and returns null when
	 * no row has that id, which leaves the reference null.
	 */
	public void setIndividuoInstanceFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).get(Individuo.class, id);
	}

	public TableGrauCredenciacao getTableGrauCredenciacao() {
		return tableGrauCredenciacao;
	}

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

		public TableGrauCredenciacao.Relations tableGrauCredenciacao() {
			return new TableGrauCredenciacao.Relations(buildPath("tableGrauCredenciacao"));
		}
	}

	public static class Fields {

		/**
		 * Only the id is listed; the two references are reached through Relations instead.
		 */
		public static String[] values() {
			return new String[] {"id"};
		}
	}
}
