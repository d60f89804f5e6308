/*
 * Maps ALUNOS rows to a student entity keyed by course code plus student code in AlunosId. It
 * links lazily to an Individuo and, read-only, to its Cursos row. The individual can be set as an
 * object, as a proxy from its id, or as a loaded instance. Relations chains into the Cursos,
 * AlunosId and Individuo paths for queries.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Aluno de um curso.
 */
@Entity
@Table(name = "ALUNOS")
public class Alunos extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private AlunosId id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_INDIVIDUO")
	private Individuo individuo;

	/**
	 * CD_CURSO is also a key column in AlunosId, so this link is read-only: the course is changed
	 * through the id, not through this field.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_CURSO", insertable = false, updatable = false)
	private Cursos cursos;

	public static HibernateDataSet<Alunos> getDataSetInstance() {
		return ALRATROFactory.dataSet(Alunos.class);
	}

	public AlunosId getId() {
		return id;
	}

	public void setId(AlunosId id) {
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

	public void setIndividuoProxyFromId(Long id) {
		// Session.load returns a proxy without running a query, so a missing row only shows up, as
		// an exception, when the proxy is first used. A null id clears the link.
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).load(Individuo.class, id);
	}

	public void setIndividuoInstanceFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).get(Individuo.class, id);
	}

	public Cursos getCursos() {
		return cursos;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public Cursos.Relations cursos() {
			return new Cursos.Relations(buildPath("cursos"));
		}

		public AlunosId.Relations id() {
			return new AlunosId.Relations(buildPath("id"));
		}

		public Individuo.Relations individuo() {
			return new Individuo.Relations(buildPath("individuo"));
		}
	}
}
