/* Stand-in for the DIF framework's data protection (RGPD) consent record, kept in the program's database (the framework itself is not available). */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * A consent (by id, such as "individuoUsoMailPessoal") a person gave or refused.
 */
@Entity
@Table(name = "DIF_RGPD_USER_CONSENT")
public class RGPDUserConsent extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Long id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "DATA_CONSENT_USER_ID")
	private RGPDDataConsentUser dataConsentUser;

	@Column(name = "CONSENT_ID")
	private String consentId;

	@Column(name = "GIVEN")
	private Boolean given;

	public static HibernateDataSet<RGPDUserConsent> getDataSetInstance() {
		return ALRATROFactory.dataSet(RGPDUserConsent.class);
	}

	public Long getId() { return id; }
	public RGPDDataConsentUser getDataConsentUser() { return dataConsentUser; }
	public String getConsentId() { return consentId; }
	public Boolean getGiven() { return given; }
}
