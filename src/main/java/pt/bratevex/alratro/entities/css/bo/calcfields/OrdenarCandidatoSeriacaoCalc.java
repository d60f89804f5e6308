/*
 * Draws per-row links for moving a candidate up or down in the ordering, and adds the same
 * client-side ordenarSeriacao script that OrdemSeriacaoCalc contributes. Each link calls that
 * script with the row id and "+1" or "-1". The minimum and maximum order values passed in the
 * constructor decide which arrows appear, and rows whose order is "0" get an add icon instead.
 */
package pt.bratevex.alratro.entities.css.bo.calcfields;

import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.config.ConfigurationException;

public class OrdenarCandidatoSeriacaoCalc extends AbstractCalcField {

	@InjectMessages
	Map<String, String> messages;

	/**
	 * The bounds are compared with ORDEM_SERIACAO by string equality, so they must be formatted
	 * exactly as the stored value; "5" and "05" do not match.
	 */
	String ordemMaximaSeriacao;
	String ordemMinimaSeriacao;

	/**
	 * The parameters are minimum first, then maximum.
	 */
	public OrdenarCandidatoSeriacaoCalc(Map<String, String> messages, String ordemMinimaSeriacao ,String OrdemMaximaSeriacao) {
		this.messages = messages;
		this.ordemMinimaSeriacao = ordemMinimaSeriacao;
		this.ordemMaximaSeriacao = OrdemMaximaSeriacao;
	}

	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID)
			throws ConfigurationException {

		List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);

		JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("ordenarSeriacao");

		StringBuffer snippet = new StringBuffer();
		snippet.append("function ordenarSeriacao(id,valor)\n");
		snippet.append("{\n");
		snippet.append("  var record = extvar_candidatos_store.getById(id);\n");
		snippet.append("  record.beginEdit();\n");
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

		// This "id" is the value the script passes to getById, so it must match the store's record
		// ids.
		String id = generic.getAttributeAsString("id");

		
		// Only rows with CD_SITUACAO "1" get links; every other row gets an empty cell.
		if (generic.getAttributeAsString("CD_SITUACAO").equals("1")) {
			String valorOrdenacaoSeriacao = generic.getAttributeAsString("ORDEM_SERIACAO");
			
			// With minimum "1" and maximum "5": order "5" gets only the up link, "1" gets only the
			// down link, and "3" gets down then up, separated by a space.
			if (!"0".equals(valorOrdenacaoSeriacao) && !ordemMaximaSeriacao.equals(valorOrdenacaoSeriacao) ) {
				result += TagLibUtils.getLink("javascript:ordenarSeriacao('" + id + "','-1')", "DOWN",
						"<img src=\"img/cq_movedown18.png\"/>", "", "class=\"borderNone\"", "");
			}

			if (!"0".equals(valorOrdenacaoSeriacao) && !ordemMinimaSeriacao.equals(valorOrdenacaoSeriacao) ) {
				result += " " + TagLibUtils.getLink("javascript:ordenarSeriacao('" + id + "','+1')", "UP",
						"&nbsp;<img src=\"img/cq_moveup18.png\"/>", "", "class=\"borderNone\"", "");
			}

			// An unordered row (order "0") gets only the add icon, which sends "-1", the same
			// action the down arrow sends.
			if ("0".equals(valorOrdenacaoSeriacao)) {
				result += TagLibUtils.getLink("javascript:ordenarSeriacao('" + id + "','-1')", "DOWN",
						"<img src=\"img/icon_add_s.png\"/>", "", "class=\"borderNone\"", "");
			}
		}
		return result;
	}

}
