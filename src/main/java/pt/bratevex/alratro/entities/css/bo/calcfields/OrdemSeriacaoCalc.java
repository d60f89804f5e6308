/*
 * Shows a candidate's ordering value in a grid column and adds a JavaScript function,
 * ordenarSeriacao, to the page. On the client, the function finds a row in extvar_candidatos_store
 * by id and sets its ORDEM_SERIACAO_ACCAO field to '+1' or '-1' between beginEdit and endEdit. On
 * the server, getValue reads CD_SITUACAO and ORDEM_SERIACAO from each GenericBeanAttributes row to
 * decide whether the value is shown.
 */
package pt.bratevex.alratro.entities.css.bo.calcfields;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.config.CandidaturaConstantes;
import pt.bratevex.utils.config.ConfigurationException;

public class OrdemSeriacaoCalc extends AbstractCalcField {

	@InjectMessages
	Map<String, String> messages;

	public OrdemSeriacaoCalc(Map<String, String> messages) {
		this.messages = messages;
	}

	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID)
			throws ConfigurationException {
		// Appends to the parent's contributions instead of replacing them, so whatever the base
		// class adds still reaches the page.
		List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);

		// OrdenarCandidatoSeriacaoCalc registers a contribution with the same name and the same
		// function body.
		JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("ordenarSeriacao");

		StringBuffer snippet = new StringBuffer();
		snippet.append("function ordenarSeriacao(id,valor)\n");
		snippet.append("{\n");
		snippet.append("  var record = extvar_candidatos_store.getById(id);\n");
		snippet.append("  record.beginEdit();\n");
		// Any valor other than "+1" or "-1" leaves the field unchanged, but the edit is still
		// closed.
		snippet.append("    if (valor == \"+1\") {\n");
		snippet.append("        record.set('ORDEM_SERIACAO_ACCAO', '+1' ); \n ");
		snippet.append("    } else if (valor  == \"-1\") { \n");
		snippet.append("        record.set('ORDEM_SERIACAO_ACCAO', '-1'); \n ");
		snippet.append("    }  \n");
		snippet.append("    \n");
		snippet.append("  record.endEdit();\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());

		contributions.add(jsDocumentContribution);

		return contributions;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldId) {
		String result = "";

		GenericBeanAttributes generic = (GenericBeanAttributes) record;

		// The value is shown for CANDIDATURA_COLOCADO in any case, and for
		// CANDIDATURA_APTO_SERIACAO only when the order is not "0". For example, APTO_SERIACAO
		// with order "0" yields an empty cell, while COLOCADO with order "0" shows "0".
		if ((generic.getAttributeAsString("CD_SITUACAO")
				.equals(CandidaturaConstantes.CANDIDATURA_COLOCADO.toString()))
				|| (generic.getAttributeAsString("CD_SITUACAO")
						.equals(CandidaturaConstantes.CANDIDATURA_APTO_SERIACAO.toString())
						&& !generic.getAttributeAsString("ORDEM_SERIACAO").equals("0"))) {
			String valorOrdenacaoSeriacao = generic.getAttributeAsString("ORDEM_SERIACAO");
			String alterado = "";
			// The prefix is empty here, so the cell text is exactly the stored order value, for
			// example "3".
			result = alterado + valorOrdenacaoSeriacao;
		}

		return result;
	}
}
