/* Stand-in for the DIF framework's data set API (the framework itself is not available). */
package pt.bratevex.dif.model.dataset;

public enum FilterType {
	BETWEEN, EQUALS, GRATER_OR_EQUALS_THAN, GRATER_THAN, IN, IS_NOT_NULL, IS_NULL, LESSER_OR_EQUALS_THAN, LESSER_THAN,
	LIKE, NOT_EQUALS, NOT_IN, SQL
}
