/*
 * Stand-in for the DIF framework's RGPD (data protection) consent manager (the framework itself is
 * not available): the data consent users (a user account tied to the business id of the person
 * whose data it holds) are kept in memory.
 */
package pt.bratevex.dif.rgpd.api;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import pt.bratevex.dif.rgpd.api.exceptions.RGPDException;

public class RGPDManager {

	private static final RGPDManager INSTANCE = new RGPDManager();

	private final Map<String, String> consentUsers = new ConcurrentHashMap<String, String>();

	public static RGPDManager getInstance() {
		return INSTANCE;
	}

	/** The business id of the user's data consent user, registering it with the one given when the user has none. */
	public String getOrCreateDataConsentUser(String userID, String businessID) throws RGPDException {
		if (userID == null || businessID == null)
			throw new RGPDException("A data consent user needs a user and a business id");
		return consentUsers.computeIfAbsent(userID, id -> businessID);
	}

	private final Map<String, Set<String>> consents = new ConcurrentHashMap<String, Set<String>>();

	/** Records that the person with the business id gave the consent (the consent screens are the framework's own). */
	public void giveConsentToUserByBusinessID(String businessID, String consentID) {
		consents.computeIfAbsent(businessID, id -> ConcurrentHashMap.newKeySet()).add(consentID);
	}

	/** Whether the person with the business id gave the consent. */
	public boolean hasGivenConsentToUserByBusinessID(String businessID, String consentID) throws RGPDException {
		return businessID != null && consents.containsKey(businessID) && consents.get(businessID).contains(consentID);
	}
}
