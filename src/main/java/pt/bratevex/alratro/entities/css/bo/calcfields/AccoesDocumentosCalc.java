/*
 * Builds the actions cell of a grid of candidate documents as HTML links joined by " | ".
 * getContributions adds six JavaScript functions to the page. Each one copies a document code, and
 * in four of them an 'S' or 'N' flag, into page elements by id, then calls a func...Dialog
 * function. For each record, getValue writes links whose href calls those functions through
 * window. Which links appear depends on the record's entregue, aceite and valido attributes, on
 * editavel, and on access settings from CSSConfigurationAcessos matched against eJuri.
 */
package pt.bratevex.alratro.entities.css.bo.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.config.CSSConfigurationAcessos;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.DocCand;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class AccoesDocumentosCalc extends AbstractCalcField {

    /**
     * Goes only between two actions, never before the first or after the last.
     */
    private final String      	  SEPARADOR_ACCOES = " | ";

    /**
     * Decides which access values admit this user: "J" admits only when true, "F" only when false,
     * and "T" in both cases.
     */
    private final Boolean         eJuri;

    /**
     * When false, getValue returns just "-" and reads neither the record nor the access settings.
     */
    private final Boolean         editavel;

    ISIGESInstance    			  alratro;

    /**
     * Supplies link texts and hints by key, such as aceitarDoc, naoValidarDoc or editarObsDocHint.
     */
    Map<String, String>  		  stageMessages;

    /**
     * @param stageMessages the system messages
     * @param alratro the alratro instance
     */
    public AccoesDocumentosCalc(Map<String, String> stageMessages, ISIGESInstance alratro, Boolean editavel, Boolean eJuri) {

	this.stageMessages = stageMessages;
	this.alratro = alratro;
	this.editavel = editavel;
	this.eJuri = eJuri;
    }

    /**
     * Escapes a value to be placed inside a single-quoted JavaScript string.
     */
    private static String escapeJavaScript(String value) {

	// Null is returned as an empty string, and the callers concatenate the result, so a missing
	// value reaches the link as empty text.
	if (value == null)
	    return "";

	// Backslashes are doubled first, so the backslashes added before quotes are not doubled again.
	// A single quote becomes \' and a double quote becomes \x22, so no raw quote of either kind
	// remains. CR and LF become \r and \n, so the string stays on one line. Example: ab'c"d
	// becomes ab\'c\x22d.
	return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\x22").replace("\r", "\\r").replace("\n", "\\n");
    }

    /*
     * (non-Javadoc)
     * @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField#getContributions(pt.bratevex.dif .presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext, java.lang.String)
     */
    @Override
    public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {

	// The six function definitions are appended after whatever the parent contributes, in the same
	// list that is returned.
	List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);

	// JavaScript snippet for edit the observations
	JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("editarObsDoc");
	StringBuffer snippet = new StringBuffer();

	// Each function name must match the window.<name> call built in getValue, so renaming either
	// side breaks the links. The observations text arrives as a single-quoted string already
	// escaped by escapeJavaScript.
	snippet.append("function editarObsDoc(codeDoc, observacoes){\n");
	snippet.append("    Ext.get('codDocObs').dom.value = codeDoc;\n");
	snippet.append("    Ext.get('obsDocumento').dom.value = observacoes;\n");
	snippet.append("    funceditarObsDocDialog();\n");
	snippet.append("}\n");

	jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
	contributions.add(jsDocumentContribution);

	// JavaScript snippet for edit the notes
	jsDocumentContribution = new JavaScriptDocumentContribution("editarNotasDoc");
	snippet = new StringBuffer();

	snippet.append("function editarNotasDoc(codeDoc, notas){\n");
	snippet.append("    Ext.get('codDocNotas').dom.value = codeDoc;\n");
	snippet.append("    Ext.get('notasDocumento').dom.value = notas;\n");
	snippet.append("    funceditarNotasDocDialog();\n");
	snippet.append("}\n");

	jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
	contributions.add(jsDocumentContribution);

	// JavaScript snippet for accept the document
	jsDocumentContribution = new JavaScriptDocumentContribution("aceitarDoc");
	snippet = new StringBuffer();

	// Accept and not-accept write to separate element ids (codDocAceitar versus codDocNAceitar)
	// with fixed flags 'S' and 'N', and each calls its own dialog function. The validate pair
	// below follows the same pattern.
	snippet.append("function aceitarDoc(codeDoc){\n");
	snippet.append("    Ext.get('codDocAceitar').dom.value = codeDoc;\n");
	snippet.append("    Ext.get('accaoAceitar').dom.value = 'S';\n");
	snippet.append("    funcaceitarDocDialog();\n");
	snippet.append("}\n");

	jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
	contributions.add(jsDocumentContribution);

	// JavaScript snippet for NOT accept the document
	jsDocumentContribution = new JavaScriptDocumentContribution("naoAceitarDoc");
	snippet = new StringBuffer();

	snippet.append("function naoAceitarDoc(codeDoc){\n");
	snippet.append("    Ext.get('codDocNAceitar').dom.value = codeDoc;\n");
	snippet.append("    Ext.get('accaoNAceitar').dom.value = 'N';\n");
	snippet.append("    funcnaoAceitarDocDialog();\n");
	snippet.append("}\n");

	jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
	contributions.add(jsDocumentContribution);

	// JavaScript snippet for validate the document
	jsDocumentContribution = new JavaScriptDocumentContribution("validarDoc");
	snippet = new StringBuffer();

	snippet.append("function validarDoc(codeDoc){\n");
	snippet.append("    Ext.get('codDocValidar').dom.value = codeDoc;\n");
	snippet.append("    Ext.get('accaoValidar').dom.value = 'S';\n");
	snippet.append("    funcvalidarDocDialog();\n");
	snippet.append("}\n");

	jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
	contributions.add(jsDocumentContribution);

	// JavaScript snippet for NOT validate the document
	jsDocumentContribution = new JavaScriptDocumentContribution("naoValidarDoc");
	snippet = new StringBuffer();

	snippet.append("function naoValidarDoc(codeDoc){\n");
	snippet.append("    Ext.get('codDocNValidar').dom.value = codeDoc;\n");
	snippet.append("    Ext.get('accaoNValidar').dom.value = 'N';\n");
	snippet.append("    funcnaoValidarDocDialog();\n");
	snippet.append("}\n");

	jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
	contributions.add(jsDocumentContribution);

	return contributions;
    }

    /**
     * Returns null, so this computed column names no field to order by.
     */
    public String getOrderByField() {

	return null;
    }

    public String getValue(Object record, String calcFieldId) {

	// The record must be a DocCand; any other type fails this cast with ClassCastException.
	DocCand registo = (DocCand) record;

	List<String> listaAccoes = new ArrayList<String>();

	if (this.editavel) {

	    // Accept and validate actions are offered only when entregue is exactly "S". Otherwise
	    // only the two edit links follow.
	    if ("S".equals(registo.getAttributeAsString("entregue"))) {

		// A blank or "N" aceite counts as not yet accepted. Any other value moves on to the
		// validation states.
		if (StringUtils.isBlank(registo.getAttributeAsString("aceite")) || "N".equals(registo.getAttributeAsString("aceite"))) {

		    // NAO ACEITE AINDA --> PERMITE ACEITAR
		    try {

			// Each action reads its own access setting. A ConfigurationException is printed and
			// only that action's link is left out, while the other actions are still tried.
			String acesso = CSSConfigurationAcessos.getInstance().getAcessoAceitarDocumento();

			// The same access rule is repeated for every action: "T" always admits, "J" admits
			// only when eJuri is true, and "F" only when it is false. Any other value, including
			// null, adds no link. Example: "J" with eJuri false skips the accept link.
			if ("T".equals(acesso) || ("J".equals(acesso) && this.eJuri) || ("F".equals(acesso) && !this.eJuri)) {

			    // The document code is written unquoted between the parentheses, as text from its
			    // string form.
			    listaAccoes.add(TagLibUtils.getLink("javascript:window.aceitarDoc(" + registo.getId().getCodeDocumento() + ")", null, stageMessages
				    .get("aceitarDoc"), stageMessages.get("aceitarDoc"), null, null));
			}
		    } catch (ConfigurationException e) {

			e.printStackTrace();
		    }

		} else {

		    // For an accepted document with valido blank or "N", not-accept and validate are
		    // offered. Example: aceite "S", valido "" and every access "T" gives naoAceitar |
		    // validar | naoValidar | edit observations | edit notes. With valido "N" the
		    // naoValidar link is dropped.
		    if (StringUtils.isBlank(registo.getAttributeAsString("valido")) || "N".equals(registo.getAttributeAsString("valido"))) {

			// NAO VALIDADO AINDA --> PERMITE VALIDAR E NAO ACEITAR
			try {

			    String acesso = CSSConfigurationAcessos.getInstance().getAcessoNaoAceitarDocumento();

			    if ("T".equals(acesso) || ("J".equals(acesso) && this.eJuri) || ("F".equals(acesso) && !this.eJuri)) {

				listaAccoes.add(TagLibUtils.getLink("javascript:window.naoAceitarDoc(" + registo.getId().getCodeDocumento() + ")", null, stageMessages.get("naoAceitarDoc"), stageMessages
					.get("naoAceitarDoc"), null, null));
			    }
			} catch (ConfigurationException e) {

			    e.printStackTrace();
			}

			try {

			    String acesso = CSSConfigurationAcessos.getInstance().getAcessoValidarDocumento();

			    if ("T".equals(acesso) || ("J".equals(acesso) && this.eJuri) || ("F".equals(acesso) && !this.eJuri)) {

				listaAccoes.add(TagLibUtils.getLink("javascript:window.validarDoc(" + registo.getId().getCodeDocumento() + ")", null, stageMessages.get("validarDoc"), stageMessages
					.get("validarDoc"), null, null));
			    }
			} catch (ConfigurationException e) {

			    e.printStackTrace();
			}

			// A valido of "N" already marks the document as not validated, so the not-validate
			// link is offered only while valido is still blank.
			if (StringUtils.isBlank(registo.getAttributeAsString("valido"))) {

			    // NAO VALIDADO AINDA --> PERMITE NAO VALIDAR
			    try {

				String acesso = CSSConfigurationAcessos.getInstance().getAcessoNaoValidarDocumento();

				if ("T".equals(acesso) || ("J".equals(acesso) && this.eJuri) || ("F".equals(acesso) && !this.eJuri)) {

				    listaAccoes.add(TagLibUtils.getLink("javascript:window.naoValidarDoc(" + registo.getId().getCodeDocumento() + ")", null, stageMessages.get("naoValidarDoc"), stageMessages
					    .get("naoValidarDoc"), null, null));
				}
			    } catch (ConfigurationException e) {

				e.printStackTrace();
			    }
			}
		    } else {

			// VALIDADO --> PERMITE NAO VALIDAR
			try {

			    // Reached by any valido other than blank or "N", for example "S". Not-validating
			    // is then the only state action.
			    String acesso = CSSConfigurationAcessos.getInstance().getAcessoNaoValidarDocumento();

			    if ("T".equals(acesso) || ("J".equals(acesso) && this.eJuri) || ("F".equals(acesso) && !this.eJuri)) {

				listaAccoes.add(TagLibUtils.getLink("javascript:window.naoValidarDoc(" + registo.getId().getCodeDocumento() + ")", null, stageMessages.get("naoValidarDoc"), stageMessages
					.get("naoValidarDoc"), null, null, true));
			    }
			} catch (ConfigurationException e) {

			    e.printStackTrace();
			}
		    }
		}
	    }

	    // Edit observacoes
	    listaAccoes.add(TagLibUtils.getLink(
		    "javascript:window.editarObsDoc(" + registo.getId().getCodeDocumento() + ", '" + escapeJavaScript(registo.getAttributeAsString("observacoes")) + "')", null,
		    stageMessages.get("editarObsDoc"), stageMessages.get("editarObsDocHint"), null, null));

	    // Edit Notas
	    listaAccoes.add(TagLibUtils.getLink(
		    "javascript:window.editarNotasDoc(" + registo.getId().getCodeDocumento() + ", '" + escapeJavaScript(registo.getAttributeAsString("nota")) + "')", null,
		    stageMessages.get("editarNotasDoc"), stageMessages.get("editarNotasDocHint"), null, null, true));

	} else {

	    // Non-editable rows show only "-", with no links.
	    listaAccoes.add("-");
	}

	StringBuffer result = new StringBuffer();

	if (listaAccoes.size() > 0) {

	    for (String accao : listaAccoes) {

		// The buffer is empty before the first action, so separators fall only between entries:
		// links a, b, c give "a | b | c".
		if (result.length() > 0)
		    result.append(SEPARADOR_ACCOES);

		result.append(accao);
	    }

	} else {

	    // An empty list would produce "-", the same cell a non-editable row shows.
	    result.append("-");
	}

	return result.toString();
    }

}
