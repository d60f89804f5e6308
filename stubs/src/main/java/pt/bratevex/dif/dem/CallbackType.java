/* Stand-in for the DIF framework's stage callback types (the framework itself is not available). */
package pt.bratevex.dif.dem;

public enum CallbackType {
	SAVE_PARAMETERS
}
