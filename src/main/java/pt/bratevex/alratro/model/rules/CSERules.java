package pt.bratevex.alratro.model.rules;

import java.util.Calendar;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.rules.objects.rules.RuleResult;

/**
 * Rules of the academic (CSE) module.
 */
public class CSERules {

	private final ISIGESInstance alratro;

	private CSERules(ISIGESInstance alratro) {
		this.alratro = alratro;
	}

	public static CSERules getInstance(ISIGESInstance alratro) {
		return new CSERules(alratro);
	}

	/**
	 * The current school year: of the years in TBLECTIVO (codes "yyyyYY", starting year first), the latest that has
	 * begun by today (a school year begins in September); null when there is none.
	 */
	public RuleResult<TableLectivo> getAnoLectivoActual() throws DataSetException {
		Calendar today = Calendar.getInstance();
		int start = today.get(Calendar.YEAR) - (today.get(Calendar.MONTH) < Calendar.SEPTEMBER ? 1 : 0);
		String current = String.format("%04d%02d", start, (start + 1) % 100);
		TableLectivo lectivo = alratro.getCSE().getTableLectivoDataSet().query()
				.addFilter(new Filter("codeLectivo", FilterType.LESSER_OR_EQUALS_THAN, current)).sortBy("codeLectivo", SortMode.DESCENDING)
				.singleValue();
		return new RuleResult<TableLectivo>(lectivo != null, lectivo);
	}
}
