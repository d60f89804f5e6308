/* Stand-in for the DIF framework's online payment record, kept in the program's database (the framework itself is not available). */
package pt.bratevex.dif.dem.managers.impl.model.data;

import java.math.BigDecimal;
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
 * An online payment asked of a payment provider: its business id, value, the provider's page, its security token,
 * the provider's last return code and its status (W waiting, F failed; the stand-in never marks one paid).
 */
@Entity
@Table(name = "DIF_ECOMMERCE_PAYMENTS")
public class EcommercePayments extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	public static final String STATUS_WAITING = "W";

	public static final String STATUS_FAILED = "F";

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_DIF_ECOMMERCE_PAYMENTS")
	@SequenceGenerator(name = "SEQ_DIF_ECOMMERCE_PAYMENTS", sequenceName = "SEQ_DIF_ECOMMERCE_PAYMENTS", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@Column(name = "BUSINESS_ID")
	private String businessId;

	@Column(name = "STATUS")
	private String status;

	@Column(name = "PAYMENT_VALUE")
	private BigDecimal paymentValue;

	@Column(name = "REDIRECT_URL", length = 1000)
	private String redirectUrl;

	@Column(name = "SECURITY_TOKEN")
	private String securityToken;

	@Column(name = "RETURN_CODE")
	private String returnCode;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "CREATION_DATE")
	private Date creationDate;

	public static HibernateDataSet<EcommercePayments> getDataSetInstance() {
		return ALRATROFactory.dataSet(EcommercePayments.class);
	}

	public Long getId() { return id; }
	public String getBusinessId() { return businessId; }
	public void setBusinessId(String businessId) { this.businessId = businessId; }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public BigDecimal getPaymentValue() { return paymentValue; }
	public void setPaymentValue(BigDecimal paymentValue) { this.paymentValue = paymentValue; }
	public String getRedirectUrl() { return redirectUrl; }
	public void setRedirectUrl(String redirectUrl) { this.redirectUrl = redirectUrl; }
	public String getSecurityToken() { return securityToken; }
	public void setSecurityToken(String securityToken) { this.securityToken = securityToken; }
	public String getReturnCode() { return returnCode; }
	public void setReturnCode(String returnCode) { this.returnCode = returnCode; }
	public Date getCreationDate() { return creationDate; }
	public void setCreationDate(Date creationDate) { this.creationDate = creationDate; }
}
