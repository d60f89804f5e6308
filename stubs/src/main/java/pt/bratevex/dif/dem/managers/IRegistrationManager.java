/* Stand-in for the DIF framework's registration manager contract (the framework itself is not available). */
package pt.bratevex.dif.dem.managers;

import pt.bratevex.dif.dem.objects.LicenseEditionType;

/**
 * What the host has registered, and in which licensed edition.
 */
public interface IRegistrationManager {

	boolean isServiceRegistered(String serviceID);

	/** The edition the application is licensed in, or null for an application the host doesn't have. */
	LicenseEditionType getApplicationEdition(String applicationID);
}
