/* Stand-in for the DIF framework's workflow instance record, kept in the program's database (the framework itself is not available). */
package pt.bratevex.dif.dem.managers.impl.model.data;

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
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * One run of a workflow for a business object (kept by its id): the state it is in, who started it and the comment
 * of its last change of state.
 */
@Entity
@Table(name = "DIF_WORKFLOW_INSTANCE")
public class WorkflowInstance extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_DIF_WORKFLOW_INSTANCE")
	@SequenceGenerator(name = "SEQ_DIF_WORKFLOW_INSTANCE", sequenceName = "SEQ_DIF_WORKFLOW_INSTANCE", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "WORKFLOW_ID")
	private Workflow workflow;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "WORKFLOW_STATE_ID")
	private WorkflowState workflowState;

	@Column(name = "BUSINESS_OBJECT_ID")
	private String businessObjectId;

	@Column(name = "CREATOR_USER_ID")
	private String creatorUserId;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATION_DATE")
	private Date creationDate;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "STATE_CHANGE_DATE")
	private Date stateChangeDate;

	@Column(name = "STATE_CHANGE_COMMENT", length = 4000)
	private String stateChangeComment;

	@Column(name = "STATE_CHANGE_COMMENT_TRANSL", length = 4000)
	private String stateChangeCommentTranslation;

	public static HibernateDataSet<WorkflowInstance> getDataSetInstance() {
		return ALRATROFactory.dataSet(WorkflowInstance.class);
	}

	public Long getId() { return id; }
	public Workflow getWorkflow() { return workflow; }
	public void setWorkflow(Workflow workflow) { this.workflow = workflow; }
	public WorkflowState getWorkflowState() { return workflowState; }
	public void setWorkflowState(WorkflowState workflowState) { this.workflowState = workflowState; }
	public String getBusinessObjectId() { return businessObjectId; }
	public void setBusinessObjectId(String businessObjectId) { this.businessObjectId = businessObjectId; }
	public String getCreatorUserId() { return creatorUserId; }
	public void setCreatorUserId(String creatorUserId) { this.creatorUserId = creatorUserId; }
	public Date getCreationDate() { return creationDate; }
	public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
	public Date getStateChangeDate() { return stateChangeDate; }
	public void setStateChangeDate(Date stateChangeDate) { this.stateChangeDate = stateChangeDate; }
	public String getStateChangeComment() { return stateChangeComment; }
	public void setStateChangeComment(String stateChangeComment) { this.stateChangeComment = stateChangeComment; }
	public String getStateChangeCommentTranslation() { return stateChangeCommentTranslation; }
	public void setStateChangeCommentTranslation(String stateChangeCommentTranslation) { this.stateChangeCommentTranslation = stateChangeCommentTranslation; }

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {
		private static final long serialVersionUID = 1L;

		public Relations(String path) { super(path); }
		public WorkflowState.Relations workflowState() { return new WorkflowState.Relations(buildPath("workflowState")); }
		public String ID() { return buildPath("id"); }
	}
}
