/* Stand-in for the DIF framework's data set API (the framework itself is not available). */
package pt.bratevex.dif.model.dataset;

public enum SortMode {
	ASCENDING, DESCENDING
}
