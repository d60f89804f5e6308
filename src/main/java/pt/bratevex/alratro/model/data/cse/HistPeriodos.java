/*
 * Maps one HIST_PERIODOS row, keyed by the four-part HistPeriodosId, and links it lazily to the
 * Histalun row that shares its curso, aluno and lectivo columns. The static FK() and the nested
 * Relations give query code property paths, starting with no prefix and descending into the id.
 */
package pt.bratevex.alratro.model.data.cse;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Periodo (duracao) de um aluno num ano lectivo.
 */
@Entity
@Table(name = "HIST_PERIODOS")
public class HistPeriodos extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private HistPeriodosId id;

	/**
	 * The three join columns are also id columns, so they are marked insertable and updatable
	 * false. The stored values come only from the id, and assigning a different Histalun does not
	 * change them.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO", insertable = false, updatable = false), @JoinColumn(name = "CD_ALUNO", referencedColumnName = "CD_ALUNO", insertable = false, updatable = false), @JoinColumn(name = "CD_LECTIVO", referencedColumnName = "CD_LECTIVO", insertable = false, updatable = false)})
	private Histalun histalun;

	public static HibernateDataSet<HistPeriodos> getDataSetInstance() {
		return ALRATROFactory.dataSet(HistPeriodos.class);
	}

	public HistPeriodosId getId() {
		return id;
	}

	public void setId(HistPeriodosId id) {
		this.id = id;
	}

	public Histalun getHistalun() {
		return histalun;
	}

	public void setHistalun(Histalun histalun) {
		this.histalun = histalun;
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
		 * Passes "id" to buildPath, so further calls on the returned HistPeriodosId.Relations name
		 * key properties under that path.
		 */
		public HistPeriodosId.Relations id() {
			return new HistPeriodosId.Relations(buildPath("id"));
		}
	}
}
