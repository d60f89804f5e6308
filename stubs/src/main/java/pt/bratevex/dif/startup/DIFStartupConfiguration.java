/* Stand-in for the DIF framework's startup settings (the framework itself is not available): developer mode is the setting "cssnet.developerMode". */
package pt.bratevex.dif.startup;

public class DIFStartupConfiguration {

	public static Boolean getDeveloperMode() {
		return Boolean.getBoolean("cssnet.developerMode");
	}
}
