/* Stand-in for the DIF framework's report documents (the framework itself is not available). */
package pt.bratevex.dif.presentation.documents;

import pt.bratevex.dif.reporting.impl.jasperreports.DIFReportJasperImpl;
import pt.bratevex.utils.reporting.ReportExportFormat;

/**
 * A document answered with a report: named after the report, in the report's export format.
 */
public class DocumentResponseReportImpl implements IDocumentResponse {

	private final String name;

	private final DIFReportJasperImpl report;

	public DocumentResponseReportImpl(String name, ReportExportFormat exportFormat) {
		this.name = name;
		this.report = new DIFReportJasperImpl(exportFormat);
	}

	public DIFReportJasperImpl getReport() {
		return report;
	}

	@Override
	public String getFileName() {
		return name + report.getExportFormat().getFileExtension();
	}

	@Override
	public String getMimeType() {
		return report.getExportFormat().toString();
	}

	/** The filled report, exported. */
	@Override
	public byte[] getContent() throws Exception {
		return report.getContent();
	}
}
