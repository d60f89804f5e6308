/* Stand-in for the DIF framework's data protection (RGPD) consents manager (the framework itself is not available). */
package pt.bratevex.dif.rgpd.api;

import pt.bratevex.dif.dem.managers.impl.model.data.RGPDDataConsentUser;
import pt.bratevex.dif.dem.managers.impl.model.data.RGPDUserConsent;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;

/**
 * The data consents of people, kept in the program's database: who holds consents (a user account and a business
 * id), and which consents each gave.
 */
public class RGPDManager {

	private static final RGPDManager INSTANCE = new RGPDManager();

	public static RGPDManager getInstance() {
		return INSTANCE;
	}

	/** The consent holder of the business id, made for the user when there is none. */
	public RGPDDataConsentUser getOrCreateDataConsentUser(String userID, String businessID) throws RGPDException {
		try {
			RGPDDataConsentUser user = RGPDDataConsentUser.getDataSetInstance().query().equals("businessId", businessID).singleValue();
			if (user == null) {
				user = new RGPDDataConsentUser();
				user.setUserId(userID);
				user.setBusinessId(businessID);
				user = RGPDDataConsentUser.getDataSetInstance().insert(user);
			}
			return user;
		} catch (DataSetException | RuntimeException e) {
			throw new RGPDException("Cannot keep the consents of " + businessID, e);
		}
	}

	/** True when the person of the business id gave the consent. */
	public boolean hasGivenConsentToUserByBusinessID(String businessID, String consentID) throws RGPDException {
		try {
			return RGPDUserConsent.getDataSetInstance().query().equals("dataConsentUser.businessId", businessID).equals("consentId", consentID)
					.equals("given", "true").count() > 0;
		} catch (DataSetException | RuntimeException e) {
			throw new RGPDException("Cannot read the consents of " + businessID, e);
		}
	}
}
