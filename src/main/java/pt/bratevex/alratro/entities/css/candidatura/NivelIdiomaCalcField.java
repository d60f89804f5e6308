package pt.bratevex.alratro.entities.css.candidatura;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.alratro.TableNivelIdioma;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

/**
 * The options of a language level combo (TBNIVEL_IDIOMA), in the order of the levels: a field whose id ends in
 * "DescCalc" answers the level's description in the language asked for (the stored description where it has no
 * translation, and in Portuguese), any other field the level's id.
 */
public class NivelIdiomaCalcField extends AbstractCalcField {

	private static final String TRADUCAO = "select MANU_ALRATRO.DEVOLVE_TRADUCAO('ALRATRO', 'T_TBNIVEL_IDIOMA', 'DESCRICAO', ?, ?, null, null, null, null) from dual";

	private final ISIGESInstance alratro;

	private final String language;

	/** The stage's messages are not needed: the descriptions come from the data. */
	public NivelIdiomaCalcField(ISIGESInstance alratro, Map<String, String> messages, String language) {
		this.alratro = alratro;
		this.language = language == null ? "PT" : language.toUpperCase();
	}

	@Override
	public String getOrderByField() {
		return "id";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		TableNivelIdioma nivel = (TableNivelIdioma) record;
		if (calcFieldID == null || !calcFieldID.endsWith("DescCalc"))
			return nivel.getId() == null ? null : nivel.getId().toString();
		if ("PT".equals(language) || nivel.getId() == null)
			return nivel.getDescricao();
		String traducao = alratro.getSession().doReturningWork(connection -> {
			try (PreparedStatement statement = connection.prepareStatement(TRADUCAO)) {
				statement.setString(1, language);
				statement.setString(2, nivel.getId().toString());
				try (ResultSet result = statement.executeQuery()) {
					return result.next() ? result.getString(1) : null;
				}
			}
		});
		return traducao != null ? traducao : nivel.getDescricao();
	}
}
