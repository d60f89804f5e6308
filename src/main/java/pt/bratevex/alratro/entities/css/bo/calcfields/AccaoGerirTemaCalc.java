/*
 * Builds, for each theme row of a grid, the cell text of its action links joined by " | ". A
 * configuration link is offered only when the field was built for a non-jury user. A candidates
 * link is always offered, and both links are addressed by the theme code.
 */
package pt.bratevex.alratro.entities.css.bo.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.entities.css.bo.CandidatosTema;
import pt.bratevex.alratro.entities.css.bo.ConfiguracaoTema;
import pt.bratevex.alratro.model.data.css.TableTemas;

public class AccaoGerirTemaCalc extends AbstractCalcField {

	private final String	SEPARADOR_ACCOES	= " | ";

	Boolean	eJuri;
	Map<String, String>			messages;

	public AccaoGerirTemaCalc(Map<String, String> messages, Boolean eJuri) {

		this.messages = messages;
		this.eJuri = eJuri;
	}

	@Override
	public String getOrderByField() {

		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {

		TableTemas tema = (TableTemas) record;
		List<String> listaAccoes = new ArrayList<String>();

		// eJuri is unboxed here, so a null flag throws NullPointerException; a jury user gets only
		// the candidates link.
		if (!eJuri) {
			listaAccoes.add(TagLibUtils.getLink(
				TagLibUtils.getStageLink(
					ConfiguracaoTema.class.getSimpleName(), "",
					new StringBuilder()
						.append("codetema=")
						.append(tema.getCodeTema().toString())
					.toString()),
				null, messages.get("configuracao"), messages.get("configuracao"), null, null));
		}
		listaAccoes.add(TagLibUtils.getLink(
			TagLibUtils.getStageLink(
				CandidatosTema.class.getSimpleName(), "",
				new StringBuilder()
					.append("codetema=")
					.append(tema.getCodeTema().toString())
				.toString()),
			null, messages.get("candidatos"), messages.get("candidatos"), null, null));

		StringBuffer result = new StringBuffer();
		if (listaAccoes.size() > 0) {
			for (String accao : listaAccoes) {
				// Example: a non-jury row yields "configuration | candidates", and a jury row
				// yields only "candidates".
				if (result.length() > 0) {
					result.append(SEPARADOR_ACCOES);
				}
				result.append(accao);
			}
		} else {
			result.append("-");
		}

		return result.toString();
	}

}
