/*
 * Maps HIST_ENTIDADES rows, each linking one student's yearly record in Histalun to a
 * TableEntidades entity for a period from dateInicio to dateFim. The key comes from a database
 * sequence on insert, and the Histalun link is a three-column foreign key. The entity link can be
 * set as an object, as a proxy, or as a loaded instance from its code. Relations chains into the
 * Histalun and TableEntidades paths for queries.
 */
package pt.bratevex.alratro.model.data.cse;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Entidade associada a um aluno num ano lectivo, com o periodo.
 */
@Entity
@Table(name = "HIST_ENTIDADES")
public class HistEntidades extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * allocationSize 1 makes each insert take the next value of SEQ_HIST_ENTIDADES directly, with
	 * no block of ids cached in memory.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_HIST_ENTIDADES")
	@SequenceGenerator(name = "SEQ_HIST_ENTIDADES", sequenceName = "SEQ_HIST_ENTIDADES", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	/**
	 * TIMESTAMP keeps the time of day as well as the date, so two periods on the same day stay
	 * distinguishable.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_INICIO")
	private Date dateInicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_FIM")
	private Date dateFim;

	/**
	 * Together the three columns must match one Histalun key, so the same student and course in
	 * another CD_LECTIVO is a different record.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO"), @JoinColumn(name = "CD_ALUNO", referencedColumnName = "CD_ALUNO"), @JoinColumn(name = "CD_LECTIVO", referencedColumnName = "CD_LECTIVO")})
	private Histalun histalun;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_ENTIDADE")
	private TableEntidades tableEntidades;

	public static HibernateDataSet<HistEntidades> getDataSetInstance() {
		return ALRATROFactory.dataSet(HistEntidades.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDateInicio() {
		return dateInicio;
	}

	public void setDateInicio(Date dateInicio) {
		this.dateInicio = dateInicio;
	}

	public Date getDateFim() {
		return dateFim;
	}

	public void setDateFim(Date dateFim) {
		this.dateFim = dateFim;
	}

	public Histalun getHistalun() {
		return histalun;
	}

	public void setHistalun(Histalun histalun) {
		this.histalun = histalun;
	}

	public TableEntidades getTableEntidades() {
		return tableEntidades;
	}

	public void setTableEntidades(TableEntidades tableEntidades) {
		this.tableEntidades = tableEntidades;
	}

	public Long getTableEntidadesId() {
		return tableEntidades == null ? null : tableEntidades.getCodeEntidad();
	}

	public void setTableEntidadesProxyFromId(Long id) {
		// load returns a proxy without querying, so a wrong code surfaces only when the proxy is
		// first used. Use the Instance variant to check at once that the entity exists.
		this.tableEntidades = id == null ? null : ALRATROFactory.getSession(null).load(TableEntidades.class, id);
	}

	public void setTableEntidadesInstanceFromId(Long id) {
		// get reads the row now and stores null if no entity has that code.
		this.tableEntidades = id == null ? null : ALRATROFactory.getSession(null).get(TableEntidades.class, id);
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public Histalun.Relations histalun() {
			return new Histalun.Relations(buildPath("histalun"));
		}

		public TableEntidades.Relations tableEntidades() {
			return new TableEntidades.Relations(buildPath("tableEntidades"));
		}
	}
}
