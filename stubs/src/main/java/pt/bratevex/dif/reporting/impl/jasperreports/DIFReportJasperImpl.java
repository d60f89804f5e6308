/* Stand-in for the DIF framework's JasperReports reports (the framework itself is not available). */
package pt.bratevex.dif.reporting.impl.jasperreports;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRQueryChunk;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.utils.reporting.ReportExportFormat;
import pt.bratevex.utils.reporting.exception.ReportingException;

/**
 * A report made from a JasperReports template (a .jrxml to compile, or a compiled .jasper) found at a file path or on
 * the class path: filled with its parameters from a database connection, and exported to its format.
 */
public class DIFReportJasperImpl {

	private final ReportExportFormat exportFormat;

	private String templatePath;

	private Map<String, Object> parameters = new HashMap<String, Object>();

	private JasperReport report;

	private JasperPrint print;

	public DIFReportJasperImpl(ReportExportFormat exportFormat) {
		this.exportFormat = exportFormat;
	}

	public ReportExportFormat getExportFormat() {
		return exportFormat;
	}

	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
		this.report = null;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = new HashMap<String, Object>(parameters);
	}

	private InputStream openTemplate() throws IOException, ReportingException {
		if (templatePath == null)
			throw new ReportingException("The report has no template");
		File file = new File(templatePath);
		if (file.isFile())
			return new FileInputStream(file);
		InputStream resource = Thread.currentThread().getContextClassLoader().getResourceAsStream(templatePath.replaceFirst("^/+", ""));
		if (resource == null)
			throw new ReportingException("No report template " + templatePath);
		return resource;
	}

	/** Reads the template, compiling it when it is a .jrxml. */
	public void compileReport() throws ReportingException {
		try (InputStream template = openTemplate()) {
			report = templatePath.endsWith(".jasper") ? (JasperReport) JRLoader.loadObject(template)
					: JasperCompileManager.compileReport(template);
		} catch (IOException | JRException | RuntimeException e) {
			throw new ReportingException("Cannot compile the report " + templatePath + ": " + e.getMessage(), e);
		}
	}

	/** Fills the report with its parameters, its query running on the connection. */
	public void fillReportFromConnection(Connection connection) throws ReportingException {
		if (report == null)
			compileReport();
		Map<String, Object> values = new HashMap<String, Object>(parameters);
		// the SQL handed in as a $P!{...} clause of the report's query is the ALRATRO database's (Oracle) SQL
		if (report.getQuery() != null && report.getQuery().getChunks() != null)
			for (JRQueryChunk chunk : report.getQuery().getChunks())
				if (chunk.getType() == JRQueryChunk.TYPE_PARAMETER_CLAUSE && values.get(chunk.getText()) instanceof String)
					values.put(chunk.getText(), SQLDialect.ORACLE.toH2((String) values.get(chunk.getText())));
		try {
			print = JasperFillManager.fillReport(report, values, connection);
		} catch (JRException | RuntimeException e) {
			throw new ReportingException("Cannot fill the report " + templatePath + ": " + e.getMessage(), e);
		}
	}

	/** Fills the report from the connection and writes it, exported, to the stream. */
	public void generateReport(Connection connection, OutputStream output) throws ReportingException {
		fillReportFromConnection(connection);
		export(output);
	}

	private void export(OutputStream output) throws ReportingException {
		if (print == null)
			throw new ReportingException("The report " + templatePath + " was not filled");
		try {
			switch (exportFormat) {
				case PDF:
					JasperExportManager.exportReportToPdfStream(print, output);
					break;
				default:
					throw new ReportingException("No export to " + exportFormat);
			}
		} catch (JRException | RuntimeException e) {
			throw new ReportingException("Cannot export the report " + templatePath + ": " + e.getMessage(), e);
		}
	}

	/** The filled report, exported. */
	public byte[] getContent() throws ReportingException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		export(output);
		return output.toByteArray();
	}
}
