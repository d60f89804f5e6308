/*
 * Maps one row of ENTIDADE_INDIVIDUO. Each row links an Individuo to a TableEntidades entity, with
 * start and end timestamps and two text values, ativo and responsavel. Both links are lazy
 * many-to-one relations. Each link can be set from an object, or from an id through the session
 * ALRATROFactory.getSession(null) returns. Setting from an id uses Hibernate load to get an
 * unloaded proxy, or get to get a loaded instance. FK() starts a Relations path builder, and its
 * individuo() and tableEntidades() methods step into the related types' own builders.
 */
package pt.bratevex.alratro.model.data.cxa;

import java.util.Date;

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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Individuo associado (colaborador, responsavel) a uma entidade, com o periodo.
 */
@Entity
@Table(name = "ENTIDADE_INDIVIDUO")
public class EntidadeIndividuo extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is drawn from the database sequence SEQ_ENTIDADE_INDIVIDUO one value at a time
	 * (allocationSize 1), so it stays null until Hibernate persists the row.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_ENTIDADE_INDIVIDUO")
	@SequenceGenerator(name = "SEQ_ENTIDADE_INDIVIDUO", sequenceName = "SEQ_ENTIDADE_INDIVIDUO", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	/**
	 * ativo and responsavel have only getters. Since the mapping annotations sit on fields,
	 * Hibernate fills these fields directly when it loads a row.
	 */
	@Column(name = "ATIVO")
	private String ativo;

	@Column(name = "RESPONSAVEL")
	private String responsavel;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_INICIO")
	private Date dateInicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_FIM")
	private Date dateFim;

	/**
	 * The Individuo is read only when first used, which needs an open session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_INDIVIDUO")
	private Individuo individuo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_ENTIDADE")
	private TableEntidades tableEntidades;

	public static HibernateDataSet<EntidadeIndividuo> getDataSetInstance() {
		return ALRATROFactory.dataSet(EntidadeIndividuo.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAtivo() {
		return ativo;
	}

	public String getResponsavel() {
		return responsavel;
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

	public Individuo getIndividuo() {
		return individuo;
	}

	public void setIndividuo(Individuo individuo) {
		this.individuo = individuo;
	}

	/**
	 * Returns null when no Individuo is set; otherwise returns its getIdIndividuo().
	 */
	public Long getIndividuoId() {
		return individuo == null ? null : individuo.getIdIndividuo();
	}

	/**
	 * load returns a proxy without querying, so an unknown id shows up as an error only when the
	 * proxy is first read. A null id clears the link.
	 */
	public void setIndividuoProxyFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).load(Individuo.class, id);
	}

	/**
	 * get queries at once and returns null when no Individuo has that id, so the link can end up
	 * null even for a non-null id.
	 */
	public void setIndividuoInstanceFromId(Long id) {
		this.individuo = id == null ? null : ALRATROFactory.getSession(null).get(Individuo.class, id);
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
		this.tableEntidades = id == null ? null : ALRATROFactory.getSession(null).load(TableEntidades.class, id);
	}

	public void setTableEntidadesInstanceFromId(Long id) {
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

		public Individuo.Relations individuo() {
			return new Individuo.Relations(buildPath("individuo"));
		}

		public TableEntidades.Relations tableEntidades() {
			return new TableEntidades.Relations(buildPath("tableEntidades"));
		}
	}
}
