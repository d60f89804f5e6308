/* Stand-in for the maker's utility library: an Excel document read directly with Apache POI (the library itself is not available). */
package pt.bratevex.utils.documents.excel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * An Excel workbook read from a stream: the old format (.xls) or the XML one (.xlsx).
 */
public class ExcelDirectDocumentImpl {

	private final Workbook workbook;

	public ExcelDirectDocumentImpl(InputStream in, boolean xls) throws IOException {
		this.workbook = xls ? new HSSFWorkbook(in) : new XSSFWorkbook(in);
	}

	public Workbook getWorkBook() {
		return workbook;
	}

	/**
	 * The rows of the sheet between the two row numbers (first and last included), each as the text the cells show
	 * between the two column numbers.
	 */
	public List<String[]> getData(int sheetIndex, int firstRow, int lastRow, int firstColumn, int lastColumn) {
		List<String[]> data = new ArrayList<String[]>();
		Sheet sheet = workbook.getSheetAt(sheetIndex);
		DataFormatter formatter = new DataFormatter();
		for (Row row : sheet) {
			if (row.getRowNum() < firstRow || row.getRowNum() > lastRow)
				continue;
			int last = Math.min(lastColumn, row.getLastCellNum() - 1);
			String[] values = new String[Math.max(0, last - firstColumn + 1)];
			for (int c = firstColumn; c <= last; c++)
				values[c - firstColumn] = row.getCell(c) == null ? null : formatter.formatCellValue(row.getCell(c));
			data.add(values);
		}
		return data;
	}
}
