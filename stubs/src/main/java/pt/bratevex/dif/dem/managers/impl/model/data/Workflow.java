/* Stand-in for the DIF framework's workflow record, kept in the program's database (the framework itself is not available). */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * A workflow known to the program: its business class id, the class that defines it and whether it is in use.
 */
@Entity
@Table(name = "DIF_WORKFLOW")
public class Workflow extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_DIF_WORKFLOW")
	@SequenceGenerator(name = "SEQ_DIF_WORKFLOW", sequenceName = "SEQ_DIF_WORKFLOW", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@Column(name = "BUSINESS_CLASS_ID")
	private String businessClassId;

	@Column(name = "CLASS_NAME")
	private String className;

	@Column(name = "NAME")
	private String name;

	@Column(name = "IS_ACTIVE")
	private Boolean isActive;

	public static HibernateDataSet<Workflow> getDataSetInstance() {
		return ALRATROFactory.dataSet(Workflow.class);
	}

	public Long getId() { return id; }
	public String getBusinessClassId() { return businessClassId; }
	public void setBusinessClassId(String businessClassId) { this.businessClassId = businessClassId; }
	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Boolean getIsActive() { return isActive; }
	public void setIsActive(Boolean isActive) { this.isActive = isActive; }

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {
		private static final long serialVersionUID = 1L;

		public Relations(String path) { super(path); }
		public String ID() { return buildPath("id"); }
	}
}
