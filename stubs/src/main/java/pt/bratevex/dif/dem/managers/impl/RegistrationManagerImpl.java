/* Stand-in for the DIF framework's registration manager (the framework itself is not available). */
package pt.bratevex.dif.dem.managers.impl;

import pt.bratevex.dif.dem.DEMRegistryImpl;
import pt.bratevex.dif.dem.managers.IRegistrationManager;
import pt.bratevex.dif.dem.objects.LicenseEditionType;

/**
 * Answers from the host's entity registry. The stand-in holds no licences: an application it has runs in the
 * standard edition, never in a licensed one.
 */
public class RegistrationManagerImpl implements IRegistrationManager {

	public boolean isServiceRegistered(String serviceID) {
		return DEMRegistryImpl.getRegistry().getService(serviceID) != null;
	}

	public LicenseEditionType getApplicationEdition(String applicationID) {
		return DEMRegistryImpl.getRegistry().getApplication(applicationID) == null ? null : LicenseEditionType.STANDARD;
	}
}
