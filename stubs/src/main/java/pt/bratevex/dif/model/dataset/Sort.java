/* Stand-in for the DIF framework's data set API (the framework itself is not available). */
package pt.bratevex.dif.model.dataset;

public class Sort {

	private final SortMode mode;

	private final String attributeName;

	private final SortNullsPosition nullsPosition;

	public Sort(SortMode mode, String attributeName) {
		this(mode, attributeName, null);
	}

	public Sort(SortMode mode, String attributeName, SortNullsPosition nullsPosition) {
		this.mode = mode;
		this.attributeName = attributeName;
		this.nullsPosition = nullsPosition;
	}

	public SortMode getMode() {
		return mode;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public SortNullsPosition getNullsPosition() {
		return nullsPosition;
	}
}
