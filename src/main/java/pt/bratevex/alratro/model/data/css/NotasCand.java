/*
 * Maps NOTAS_CAND rows: one classification value and test date per candidate, lectivo and nota
 * type, keyed by the three-part NotasCandId. The candidatos and tableNotas links are read-only
 * views over the key columns. classMediaClass is the only association that writes its own column,
 * ID_CLASS_MEDIA. getDataSetInstance gives a typed query set, FK() and PROP() start the same path
 * builder, and Fields names the two plain attributes.
 */
package pt.bratevex.alratro.model.data.css;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Classificacao de um candidato.
 */
@Entity
@Table(name = "NOTAS_CAND")
public class NotasCand extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Owns CD_LECTIVO, CD_CANDIDATO and CD_NOTA; to point a grade at another candidate or nota
	 * type, change this id.
	 */
	@EmbeddedId
	private NotasCandId id;

	@Column(name = "NR_NOTA")
	private BigDecimal numberNota;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_PROVA")
	private Date dateProva;

	/**
	 * Neither insertable nor updatable, so setCandidatos and setCandidatosProxyFromId change only
	 * the in-memory graph.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_LECTIVO", referencedColumnName = "CD_LECTIVO", insertable = false, updatable = false), @JoinColumn(name = "CD_CANDIDATO", referencedColumnName = "CD_CANDIDATO", insertable = false, updatable = false)})
	private Candidatos candidatos;

	/**
	 * Also read-only: setTableNotas does not change the stored CD_NOTA, which comes from id.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_NOTA", insertable = false, updatable = false)
	private TableNotas tableNotas;

	/**
	 * Writable link: the key of the linked object is stored in ID_CLASS_MEDIA at flush.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_CLASS_MEDIA")
	private TableClassMedia classMediaClass;

	public static HibernateDataSet<NotasCand> getDataSetInstance() {
		return ALRATROFactory.dataSet(NotasCand.class);
	}

	public NotasCandId getId() {
		return id;
	}

	public void setId(NotasCandId id) {
		this.id = id;
	}

	public BigDecimal getNumberNota() {
		return numberNota;
	}

	public void setNumberNota(BigDecimal numberNota) {
		this.numberNota = numberNota;
	}

	public Date getDateProva() {
		return dateProva;
	}

	public Candidatos getCandidatos() {
		return candidatos;
	}

	public void setCandidatos(Candidatos candidatos) {
		this.candidatos = candidatos;
	}

	/**
	 * Session.load reference, with no select; a null key clears it. Because the join columns are
	 * read-only, a key that differs from id has no effect on what is stored.
	 */
	public void setCandidatosProxyFromId(CandidatosId id) {
		this.candidatos = id == null ? null : ALRATROFactory.getSession(null).load(Candidatos.class, id);
	}

	public TableNotas getTableNotas() {
		return tableNotas;
	}

	public void setTableNotas(TableNotas tableNotas) {
		this.tableNotas = tableNotas;
	}

	public TableClassMedia getClassMediaClass() {
		return classMediaClass;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	/** The paths of the own attributes. */
	public static Relations PROP() {
		// Identical to FK(): a fresh builder with a null path.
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

		public TableClassMedia.Relations classMediaClass() {
			return new TableClassMedia.Relations(buildPath("classMediaClass"));
		}

		public NotasCandId.Relations id() {
			return new NotasCandId.Relations(buildPath("id"));
		}

		public TableNotas.Relations tableNotas() {
			return new TableNotas.Relations(buildPath("tableNotas"));
		}

		public String DATEPROVA() {
			return buildPath("dateProva");
		}

		/**
		 * ID returns the path of the id property as a string, while id() returns a nested builder
		 * for its parts.
		 */
		public String ID() {
			return buildPath("id");
		}

		public String NUMBERNOTA() {
			return buildPath("numberNota");
		}
	}

	public static class Fields {

		public static String[] values() {
			return new String[] {"numberNota", "dateProva"};
		}
	}
}
