/*
 * Maps a REQUERIMENTO row to an entity linked lazily to one candidate. getDataSetInstance gives
 * the dataset used to query such rows. FK starts a Relations chain whose methods return property
 * paths, which query filters can use to reach the candidate's fields.
 */
package pt.bratevex.alratro.model.data.documentos;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Requerimento (pedido de documento) de um candidato.
 */
@Entity
@Table(name = "REQUERIMENTO")
public class Requerimento extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * No generator is declared, so this ID is assigned to the entity rather than produced by
	 * Hibernate on insert.
	 */
	@Id
	@Column(name = "ID")
	private Long id;

	/**
	 * The two columns together hold the candidate's key (school year plus candidate code),
	 * matching CandidatosId. LAZY loads the candidate only on first access.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_LECTIVO", referencedColumnName = "CD_LECTIVO"), @JoinColumn(name = "CD_CANDIDATO", referencedColumnName = "CD_CANDIDATO")})
	private Candidatos candidatos;

	public static HibernateDataSet<Requerimento> getDataSetInstance() {
		return ALRATROFactory.dataSet(Requerimento.class);
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public Candidatos.Relations candidatos() {
			return new Candidatos.Relations(buildPath("candidatos"));
		}
	}
}
