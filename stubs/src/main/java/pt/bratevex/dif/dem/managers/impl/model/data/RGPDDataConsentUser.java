/* Stand-in for the DIF framework's data protection (RGPD) consent holder record, kept in the program's database (the framework itself is not available). */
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
 * A person whose data consents are kept: the user account and the business id (the person's id in the business data).
 */
@Entity
@Table(name = "DIF_RGPD_DATA_CONSENT_USER")
public class RGPDDataConsentUser extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_DIF_RGPD_DATA_CONSENT_USER")
	@SequenceGenerator(name = "SEQ_DIF_RGPD_DATA_CONSENT_USER", sequenceName = "SEQ_DIF_RGPD_DATA_CONSENT_USER", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@Column(name = "USER_ID")
	private String userId;

	@Column(name = "BUSINESS_ID")
	private String businessId;

	public static HibernateDataSet<RGPDDataConsentUser> getDataSetInstance() {
		return ALRATROFactory.dataSet(RGPDDataConsentUser.class);
	}

	public Long getId() { return id; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getBusinessId() { return businessId; }
	public void setBusinessId(String businessId) { this.businessId = businessId; }
}
