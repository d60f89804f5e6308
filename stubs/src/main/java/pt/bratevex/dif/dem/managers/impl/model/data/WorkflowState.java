/* Stand-in for the DIF framework's workflow state record, kept in the program's database (the framework itself is not available). */
package pt.bratevex.dif.dem.managers.impl.model.data;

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
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * A state of a workflow: its keyword, its names (Portuguese and the translation), the stage that shows an instance in
 * it, and whether instances start or end there.
 */
@Entity
@Table(name = "DIF_WORKFLOW_STATE")
public class WorkflowState extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_DIF_WORKFLOW_STATE")
	@SequenceGenerator(name = "SEQ_DIF_WORKFLOW_STATE", sequenceName = "SEQ_DIF_WORKFLOW_STATE", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "WORKFLOW_ID")
	private Workflow workflow;

	@Column(name = "KEYWORD")
	private String keyword;

	@Column(name = "NAME")
	private String name;

	@Column(name = "NAME_TRANSLATION")
	private String nameTranslation;

	@Column(name = "STAGE_ID")
	private String stageId;

	@Column(name = "IS_INITIAL")
	private Boolean isInitial;

	@Column(name = "IS_FINAL")
	private Boolean isFinal;

	public static HibernateDataSet<WorkflowState> getDataSetInstance() {
		return ALRATROFactory.dataSet(WorkflowState.class);
	}

	public Long getId() { return id; }
	public Workflow getWorkflow() { return workflow; }
	public void setWorkflow(Workflow workflow) { this.workflow = workflow; }
	public String getKeyword() { return keyword; }
	public void setKeyword(String keyword) { this.keyword = keyword; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getNameTranslation() { return nameTranslation; }
	public void setNameTranslation(String nameTranslation) { this.nameTranslation = nameTranslation; }
	public String getStageId() { return stageId; }
	public void setStageId(String stageId) { this.stageId = stageId; }
	public Boolean getIsInitial() { return isInitial; }
	public void setIsInitial(Boolean isInitial) { this.isInitial = isInitial; }
	public void setIsFinal(Boolean isFinal) { this.isFinal = isFinal; }

	public boolean isIsFinal() {
		return Boolean.TRUE.equals(isFinal);
	}

	/** The final flag as a number: 1 for a final state, 0 otherwise. */
	public Long getIsFinal() {
		return isIsFinal() ? 1L : 0L;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {
		private static final long serialVersionUID = 1L;

		public Relations(String path) { super(path); }
		public Workflow.Relations workflow() { return new Workflow.Relations(buildPath("workflow")); }
		public String ID() { return buildPath("id"); }
		public String ISFINAL() { return buildPath("isFinal"); }
		public String NAME() { return buildPath("name"); }
		public String NAMETRANSLATION() { return buildPath("nameTranslation"); }
	}
}
