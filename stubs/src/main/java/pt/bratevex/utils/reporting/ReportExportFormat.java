/* Stand-in for the maker's reporting library export formats (the library itself is not available). */
package pt.bratevex.utils.reporting;

/**
 * A format a report is exported to. Its text form is the format's MIME type.
 */
public enum ReportExportFormat {
	PDF("application/pdf", ".pdf");

	private final String mimeType;
	private final String fileExtension;

	ReportExportFormat(String mimeType, String fileExtension) {
		this.mimeType = mimeType;
		this.fileExtension = fileExtension;
	}

	/** The file name extension, with its leading dot. */
	public String getFileExtension() {
		return fileExtension;
	}

	@Override
	public String toString() {
		return mimeType;
	}
}
