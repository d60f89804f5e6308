/*
 * Serves rules shared by ALRATRO applications from one instance. These are a map of school years
 * to descriptions, read through the CSE dataset with one stored-procedure call per year, and the
 * general configuration passed on from ALRATROConfigs.
 */
package pt.bratevex.alratro.model.rules;

import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.alratro.ConfigAlratro;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.storedprocs.ALRATROStoredProcedures;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.rules.objects.rules.RuleResult;

/**
 * Rules common to the ALRATRO applications.
 */
public class ALRATRORules {

	private final ISIGESInstance alratro;

	private ALRATRORules(ISIGESInstance alratro) {
		this.alratro = alratro;
	}

	/**
	 * Each call creates a new object; nothing is cached between calls.
	 */
	public static ALRATRORules getInstance(ISIGESInstance alratro) {
		return new ALRATRORules(alratro);
	}

	/** The school years (code to description), newest first. */
	public RuleResult<Map<String, String>> getAnosLectivosSorted() throws DataSetException {
		// LinkedHashMap keeps the query's descending order. For example, codes 202324 and 202223
		// stay in that order, since fixed-width digit codes sort as their years do.
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (TableLectivo lectivo : alratro.getCSE().getTableLectivoDataSet().query().sortBy("codeLectivo", SortMode.DESCENDING).asList())
			result.put(lectivo.getCodeLectivo(), ALRATROStoredProcedures.getAnoLectivoDescription(lectivo.getCodeLectivo()));
		// Always reports success, even when no years exist (an empty map).
		return new RuleResult<Map<String, String>>(true, result);
	}

	/** The general configuration of ALRATRO, or null when there is none. */
	public ConfigAlratro getConfigALRATRO() throws DataSetException {
		return ALRATROConfigs.getConfigALRATRO();
	}
}
