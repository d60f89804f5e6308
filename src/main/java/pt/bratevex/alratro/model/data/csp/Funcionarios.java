/*
 * Maps FUNCIONARIOS, staff or teaching staff, to a bean with a numeric key, active and teaching
 * flags kept as strings, and a lazy link to the person row in Individuo. The link can be set from
 * an object directly or from a person id in two ways. setIndividuoProxyFromId uses the session's
 * load, which in Hibernate gives a reference without a query. setIndividuoInstanceFromId uses get,
 * which reads the row and gives null if it is missing. FK()/Relations build property paths that
 * can continue into Individuo's own paths.
 */
package pt.bratevex.alratro.model.data.csp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Funcionario (ou docente).
 */
@Entity
@Table(name = "FUNCIONARIOS")
public class Funcionarios extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "CD_FUNCIONARIO")
	private Long codeFuncionario;

	@Column(name = "ACTIVO")
	private String activo;

	@Column(name = "DOCENTE")
	private String docente;

	/**
	 * Lazy, so the person is read only when first used and needs an open session at that moment.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_INDIVIDUO")
	private Individuo individuo;

	public Long getCodeFuncionario() {
		return codeFuncionario;
	}

	public String getActivo() {
		return activo;
	}

	public String getDocente() {
		return docente;
	}

	public Individuo getIndividuo() {
		return individuo;
	}

	public void setIndividuo(Individuo individuo) {
		this.individuo = individuo;
	}

	/**
	 * Null when no person is linked, otherwise the person's id taken from the related object.
	 */
	public Long getIndividuoId() {
		return individuo == null ? null : individuo.getIdIndividuo();
	}

	/**
	 * A null id clears the link. Otherwise Hibernate's load returns a reference without reading
	 * the row, so a missing id shows up only when the reference is first used.
	 */
	public void setIndividuoProxyFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).load(Individuo.class, id);
	}

	/**
	 * A null id clears the link. Otherwise get reads the row at once, and an id with no row leaves
	 * the link null.
	 */
	public void setIndividuoInstanceFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).get(Individuo.class, id);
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
		 * Continues the path through the individuo property, so Individuo's accessors produce
		 * names that start from this entity.
		 */
		public Individuo.Relations individuo() {
			return new Individuo.Relations(buildPath("individuo"));
		}

		public String CODEFUNCIONARIO() {
			return buildPath("codeFuncionario");
		}
	}
}
