/* Stand-in for the DIF framework's complaint record, kept in the program's database (the framework itself is not available). */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * A complaint a user filed against a business object (its type and id).
 */
@Entity
@Table(name = "DIF_COMPLAINT")
public class Complaint extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_DIF_COMPLAINT")
	@SequenceGenerator(name = "SEQ_DIF_COMPLAINT", sequenceName = "SEQ_DIF_COMPLAINT", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@Column(name = "CREATOR_USER_ID")
	private String creatorUserId;

	@Column(name = "BUSINESS_PROCESS_TYPE_ID")
	private String businessProcessTypeId;

	@Column(name = "BUSINESS_PROCESS_INSTANCE_ID")
	private String businessProcessInstanceId;

	@Column(name = "TITLE")
	private String title;

	@Column(name = "DESCRIPTION", length = 4000)
	private String description;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATION_DATE")
	private Date creationDate;

	public static HibernateDataSet<Complaint> getDataSetInstance() {
		return ALRATROFactory.dataSet(Complaint.class);
	}

	public Long getId() { return id; }
	public String getCreatorUserId() { return creatorUserId; }
	public void setCreatorUserId(String creatorUserId) { this.creatorUserId = creatorUserId; }
	public String getBusinessProcessTypeId() { return businessProcessTypeId; }
	public void setBusinessProcessTypeId(String businessProcessTypeId) { this.businessProcessTypeId = businessProcessTypeId; }
	public String getBusinessProcessInstanceId() { return businessProcessInstanceId; }
	public void setBusinessProcessInstanceId(String businessProcessInstanceId) { this.businessProcessInstanceId = businessProcessInstanceId; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Date getCreationDate() { return creationDate; }
	public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
}
