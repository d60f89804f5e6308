/*
 * Entity for a candidatura row that links an optional entity, an academic year, a course edition
 * and a workflow instance. Its id comes from a database sequence. Each association can be set from
 * an object, from an id as an unread proxy (session load) or from an id as a fetched row (session
 * get). The workflow instance is held twice, as a writable id column and as a read-only
 * association on the same column, and setWorkflowInstanceInstanceFromId keeps the two in step.
 * Relations builds property paths for query criteria starting from the candidatura.
 */
package pt.bratevex.alratro.model.data.css;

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
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.dif.dem.managers.impl.model.data.WorkflowInstance;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Candidatura (pedido que junta os candidatos de uma pessoa ou entidade).
 */
@Entity
@Table(name = "TBCANDIDATURA")
public class Candidatura extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * allocationSize 1 means every insert draws exactly one value from SEQ_CANDIDATURA, with no
	 * block of ids cached ahead.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_CANDIDATURA")
	@SequenceGenerator(name = "SEQ_CANDIDATURA", sequenceName = "SEQ_CANDIDATURA", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@Column(name = "CREATED_BY_USER")
	private String createdByUser;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_CANDIDATURA")
	private Date dateCandidatura;

	@Column(name = "MULTIPLOS_CANDIDATOS")
	private Long multiplosCandidatos;

	@Column(name = "PESSOAL")
	private Long pessoal;

	/**
	 * This field is what writes ID_WORKFLOW_INSTANCE; the association below shares the column but
	 * is excluded from inserts and updates.
	 */
	@Column(name = "ID_WORKFLOW_INSTANCE")
	private Long workflowInstanceId;

	/**
	 * Read-only view of the same column: changing workflowInstanceId alone leaves this field
	 * pointing at whatever was loaded until the entity is reloaded.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_WORKFLOW_INSTANCE", insertable = false, updatable = false)
	private WorkflowInstance workflowInstance;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_ENTIDADE")
	private TableEntidades tableEntidades;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO")
	private TableLectivo tableLectivo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_EDICAO")
	private CursoCandEdicao cursoCandEdicao;

	public static HibernateDataSet<Candidatura> getDataSetInstance() {
		return ALRATROFactory.dataSet(Candidatura.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCreatedByUser() {
		return createdByUser;
	}

	public void setCreatedByUser(String createdByUser) {
		this.createdByUser = createdByUser;
	}

	public Date getDateCandidatura() {
		return dateCandidatura;
	}

	public void setDateCandidatura(Date dateCandidatura) {
		this.dateCandidatura = dateCandidatura;
	}

	public Long getMultiplosCandidatos() {
		return multiplosCandidatos;
	}

	public void setMultiplosCandidatos(Long multiplosCandidatos) {
		this.multiplosCandidatos = multiplosCandidatos;
	}

	public Long getPessoal() {
		return pessoal;
	}

	public void setPessoal(Long pessoal) {
		this.pessoal = pessoal;
	}

	public Long getWorkflowInstanceId() {
		return workflowInstanceId;
	}

	public void setWorkflowInstanceId(Long workflowInstanceId) {
		this.workflowInstanceId = workflowInstanceId;
	}

	public WorkflowInstance getWorkflowInstance() {
		return workflowInstance;
	}

	public TableEntidades getTableEntidades() {
		return tableEntidades;
	}

	public void setTableEntidades(TableEntidades tableEntidades) {
		this.tableEntidades = tableEntidades;
	}

	/**
	 * Null-safe read of the linked entity's code, so callers need not test the association first.
	 */
	public Long getTableEntidadesId() {
		return tableEntidades == null ? null : tableEntidades.getCodeEntidad();
	}

	public void setTableEntidadesProxyFromId(Long id) {
		// load returns a proxy without reading the row, so a wrong id only fails when the proxy is
		// first used; the InstanceFromId variant uses get, which queries now and stores null when
		// no row exists.
		this.tableEntidades = id == null ? null : ALRATROFactory.getSession(null).load(TableEntidades.class, id);
	}

	public void setTableEntidadesInstanceFromId(Long id) {
		this.tableEntidades = id == null ? null : ALRATROFactory.getSession(null).get(TableEntidades.class, id);
	}

	public TableLectivo getTableLectivo() {
		return tableLectivo;
	}

	public void setTableLectivo(TableLectivo tableLectivo) {
		this.tableLectivo = tableLectivo;
	}

	public String getTableLectivoId() {
		return tableLectivo == null ? null : tableLectivo.getCodeLectivo();
	}

	public void setTableLectivoProxyFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).load(TableLectivo.class, id);
	}

	public void setTableLectivoInstanceFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).get(TableLectivo.class, id);
	}

	public CursoCandEdicao getCursoCandEdicao() {
		return cursoCandEdicao;
	}

	public void setCursoCandEdicao(CursoCandEdicao cursoCandEdicao) {
		this.cursoCandEdicao = cursoCandEdicao;
	}

	public Long getCursoCandEdicaoId() {
		return cursoCandEdicao == null ? null : cursoCandEdicao.getId();
	}

	public void setCursoCandEdicaoProxyFromId(Long id) {
		this.cursoCandEdicao = id == null ? null : ALRATROFactory.getSession(null).load(CursoCandEdicao.class, id);
	}

	public void setCursoCandEdicaoInstanceFromId(Long id) {
		this.cursoCandEdicao = id == null ? null : ALRATROFactory.getSession(null).get(CursoCandEdicao.class, id);
	}

	/** Links the workflow instance by its id. */
	public void setWorkflowInstanceInstanceFromId(Long id) {
		this.workflowInstanceId = id;
		// The id is stored before the lookup, so the written column keeps it even when get finds
		// no row and the association ends up null.
		this.workflowInstance = id == null ? null : ALRATROFactory.getSession(null).get(WorkflowInstance.class, id);
	}

	public static Relations FK() {
		// A Relations with a null path, used as the starting point for the path-building methods
		// below.
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public CursoCandEdicao.Relations cursoCandEdicao() {
			// Passes the built path on to the target's Relations, so criteria can reach
			// course-edition properties through this candidatura.
			return new CursoCandEdicao.Relations(buildPath("cursoCandEdicao"));
		}

		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}

		public WorkflowInstance.Relations workflowInstance() {
			return new WorkflowInstance.Relations(buildPath("workflowInstance"));
		}

		public String CREATEDBYUSER() {
			return buildPath("createdByUser");
		}

		public String ID() {
			return buildPath("id");
		}
	}
}
