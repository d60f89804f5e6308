/*
 * Maps an IDIOMAS_INDIVIDUO row: one IdiomasDic language known by one Individuo, plus five
 * separate TableNivelIdioma levels, each held in its own column. The key comes from
 * SEQ_IDIOMAS_INDIVIDUO and every reference loads lazily. The individual can be set directly, as a
 * proxy from its id or as a row loaded by id, and getIndividuoId reads the id back. Relations lets
 * queries step from here into the language or into the individual.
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
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Idioma que um individuo conhece, com os niveis.
 */
@Entity
@Table(name = "IDIOMAS_INDIVIDUO")
public class IdiomasIndividuo extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * allocationSize 1 takes one sequence value per insert, so stored ids follow the database
	 * sequence without gaps from pooling.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_IDIOMAS_INDIVIDUO")
	@SequenceGenerator(name = "SEQ_IDIOMAS_INDIVIDUO", sequenceName = "SEQ_IDIOMAS_INDIVIDUO", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_INDIVIDUO")
	private Individuo individuo;

	/**
	 * Joins through the IDIOMA column onto IdiomasDic's text key, so the value stored in this row
	 * is the language code itself.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "IDIOMA")
	private IdiomasDic idiomasDic;

	/**
	 * The five level fields all reference TableNivelIdioma, each through its own column, so each
	 * can point to a different level or be null independently of the others.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_NVL_COMP_ORAL")
	private TableNivelIdioma tableNivelIdiomaByIdNvlCompOral;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_NVL_LEITURA")
	private TableNivelIdioma tableNivelIdiomaByIdNvlLeitura;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_NVL_INT_ORAL")
	private TableNivelIdioma tableNivelIdiomaByIdNvlIntOral;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_NVL_PROD_ORAL")
	private TableNivelIdioma tableNivelIdiomaByIdNvlProdOral;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_NVL_ESCRITA")
	private TableNivelIdioma tableNivelIdiomaByIdNvlEscrita;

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
	 * Returns null when no individual is set; otherwise it returns the referenced individual's id.
	 */
	public Long getIndividuoId() {
		return individuo == null ? null : individuo.getIdIndividuo();
	}

	/**
	 * Session.load builds a proxy without querying, which is enough to write the foreign key; a
	 * wrong id only shows up as an exception when the proxy is first read. A null id clears the
	 * reference.
	 */
	public void setIndividuoProxyFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).load(Individuo.class, id);
	}

	/**
	 * Session.get queries at once and yields null for an unknown id, so the reference ends up null
	 * instead of holding a proxy that would fail later.
	 */
	public void setIndividuoInstanceFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).get(Individuo.class, id);
	}

	public IdiomasDic getIdiomasDic() {
		return idiomasDic;
	}

	public void setIdiomasDic(IdiomasDic idiomasDic) {
		this.idiomasDic = idiomasDic;
	}

	public TableNivelIdioma getTableNivelIdiomaByIdNvlCompOral() {
		return tableNivelIdiomaByIdNvlCompOral;
	}

	public void setTableNivelIdiomaByIdNvlCompOral(TableNivelIdioma tableNivelIdiomaByIdNvlCompOral) {
		this.tableNivelIdiomaByIdNvlCompOral = tableNivelIdiomaByIdNvlCompOral;
	}

	public TableNivelIdioma getTableNivelIdiomaByIdNvlLeitura() {
		return tableNivelIdiomaByIdNvlLeitura;
	}

	public void setTableNivelIdiomaByIdNvlLeitura(TableNivelIdioma tableNivelIdiomaByIdNvlLeitura) {
		this.tableNivelIdiomaByIdNvlLeitura = tableNivelIdiomaByIdNvlLeitura;
	}

	public TableNivelIdioma getTableNivelIdiomaByIdNvlIntOral() {
		return tableNivelIdiomaByIdNvlIntOral;
	}

	public void setTableNivelIdiomaByIdNvlIntOral(TableNivelIdioma tableNivelIdiomaByIdNvlIntOral) {
		this.tableNivelIdiomaByIdNvlIntOral = tableNivelIdiomaByIdNvlIntOral;
	}

	public TableNivelIdioma getTableNivelIdiomaByIdNvlProdOral() {
		return tableNivelIdiomaByIdNvlProdOral;
	}

	public void setTableNivelIdiomaByIdNvlProdOral(TableNivelIdioma tableNivelIdiomaByIdNvlProdOral) {
		this.tableNivelIdiomaByIdNvlProdOral = tableNivelIdiomaByIdNvlProdOral;
	}

	public TableNivelIdioma getTableNivelIdiomaByIdNvlEscrita() {
		return tableNivelIdiomaByIdNvlEscrita;
	}

	public void setTableNivelIdiomaByIdNvlEscrita(TableNivelIdioma tableNivelIdiomaByIdNvlEscrita) {
		this.tableNivelIdiomaByIdNvlEscrita = tableNivelIdiomaByIdNvlEscrita;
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
		 * Steps into the language, so a query can reach IdiomasDic properties such as sigla from
		 * this row.
		 */
		public IdiomasDic.Relations idiomasDic() {
			return new IdiomasDic.Relations(buildPath("idiomasDic"));
		}

		/**
		 * Steps into the individual, reaching the Individuo properties that its Relations exposes.
		 */
		public Individuo.Relations individuo() {
			return new Individuo.Relations(buildPath("individuo"));
		}
	}
}
