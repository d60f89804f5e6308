/* Stand-in for the DIF framework's licence editions (the framework itself is not available). */
package pt.bratevex.dif.dem.objects;

/**
 * The edition an application is licensed in: the standard edition, or the premium one with the licensed extras.
 */
public enum LicenseEditionType {
	STANDARD,
	PREMIUM
}
