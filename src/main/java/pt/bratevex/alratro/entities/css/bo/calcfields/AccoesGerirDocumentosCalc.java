/*
 * Builds the actions cell for a document-management grid as HTML links joined by " | ".
 * getContributions adds six JavaScript functions, and each copies a four-part document key into
 * page elements. The four parts are codeLectivo, codeCandidato, codeDocumento and codeContigente.
 * Along with the key each function copies observations, notes or an 'S'/'N' action flag, then
 * calls a func...Dialog function. getValue builds links for each record whose href calls those
 * functions with the record's key. No access setting or editable flag is consulted, so state links
 * depend only on the entregue, aceite and valido attributes, and the two edit links are added for
 * every record.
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
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.DocCand;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class AccoesGerirDocumentosCalc extends AbstractCalcField {

    /**
     * Inserted only between two actions, never before the first or after the last.
     */
    private final String      SEPARADOR_ACCOES = " | ";

    ISIGESInstance    alratro;

    /**
     * Supplies link texts and hints by key, such as aceitarDoc, validarDoc or editarNotasDocHint.
     */
    Map<String, String>  stageMessages;

    /**
     * Campo calculado com as ações para o proceso de gestão dos documentos
     * 
     * @param stageMessages the system messages
     * @param alratro the alratro instance
     */
    public AccoesGerirDocumentosCalc(Map<String, String> stageMessages, ISIGESInstance alratro) {

	this.stageMessages = stageMessages;
	this.alratro = alratro;
    }

    /**
     * Escapes a value to be placed inside a single-quoted JavaScript string.
     */
    private static String escapeJavaScript(String value) {

	// Null becomes an empty string, so the link carries an empty value instead of the text null.
	if (value == null)
	    return "";

	// Order matters: doubling backslashes first stops the backslashes added before quotes from
	// being doubled again. A value a\b'c becomes a\\b\'c, a double quote becomes \x22, and a line
	// break becomes the two characters \n, so the quoted argument stays on one line.
	return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\x22").replace("\r", "\\r").replace("\n", "\\n");
    }

    /*
     * (non-Javadoc)
     * @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField#getContributions(pt.bratevex.dif
     * .presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext, java.lang.String)
     */
    @Override
    public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {

	// The six function definitions are appended after the parent's contributions, in the list that
	// is returned.
	List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);

	// JavaScript snippet for edit the observations
	JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("editarObsDoc");
	StringBuffer snippet = new StringBuffer();

	// The parameter order codeLectivo, codeCandidato, codeDocumento, codeContigente must match the
	// argument order written in getValue. Observations come fifth, as a single-quoted string
	// escaped there. Element ids end in Obs so they stay apart from the notes fields ending in
	// Notas.
	snippet.append("function editarObsDoc(codeLectivo, codeCandidato, codeDocumento, codeContigente, observacoes){\n");
	snippet.append("    Ext.get('codeLectivoObs').dom.value = codeLectivo;\n");
	snippet.append("    Ext.get('codeCandidatoObs').dom.value = codeCandidato;\n");
	snippet.append("    Ext.get('codeDocumentoObs').dom.value = codeDocumento;\n");
	snippet.append("    Ext.get('codeContigenteObs').dom.value = codeContigente;\n");
	snippet.append("    Ext.get('obsDocumento').dom.value = observacoes;\n");
	snippet.append("    funceditarObsDocDialog();\n");
	snippet.append("}\n");

	jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
	contributions.add(jsDocumentContribution);

	// JavaScript snippet for edit the notes
	jsDocumentContribution = new JavaScriptDocumentContribution("editarNotasDoc");
	snippet = new StringBuffer();

	snippet.append("function editarNotasDoc(codeLectivo, codeCandidato, codeDocumento, codeContigente, notas){\n");
	snippet.append("    Ext.get('codeLectivoNotas').dom.value = codeLectivo;\n");
	snippet.append("    Ext.get('codeCandidatoNotas').dom.value = codeCandidato;\n");
	snippet.append("    Ext.get('codeDocumentoNotas').dom.value = codeDocumento;\n");
	snippet.append("    Ext.get('codeContigenteNotas').dom.value = codeContigente;\n");
	snippet.append("    Ext.get('notasDocumento').dom.value = notas;\n");
	snippet.append("    funceditarNotasDocDialog();\n");
	snippet.append("}\n");

	jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
	contributions.add(jsDocumentContribution);

	// JavaScript snippet for accept the document
	jsDocumentContribution = new JavaScriptDocumentContribution("aceitarDoc");
	snippet = new StringBuffer();

	// Each accept and validate function writes to its own suffixed element ids (Aceitar, NAceitar,
	// Validar, NValidar). It fixes the action flag: 'S' for accept and validate, 'N' for
	// not-accept and not-validate.
	snippet.append("function aceitarDoc(codeLectivo, codeCandidato, codeDocumento, codeContigente){\n");
	snippet.append("    Ext.get('codeLectivoAceitar').dom.value = codeLectivo;\n");
	snippet.append("    Ext.get('codeCandidatoAceitar').dom.value = codeCandidato;\n");
	snippet.append("    Ext.get('codeDocumentoAceitar').dom.value = codeDocumento;\n");
	snippet.append("    Ext.get('codeContigenteAceitar').dom.value = codeContigente;\n");
	snippet.append("    Ext.get('accaoAceitar').dom.value = 'S';\n");
	snippet.append("    funcaceitarDocDialog();\n");
	snippet.append("}\n");

	jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
	contributions.add(jsDocumentContribution);

	// JavaScript snippet for NOT accept the document
	jsDocumentContribution = new JavaScriptDocumentContribution("naoAceitarDoc");
	snippet = new StringBuffer();

	snippet.append("function naoAceitarDoc(codeLectivo, codeCandidato, codeDocumento, codeContigente){\n");
	snippet.append("    Ext.get('codeLectivoNAceitar').dom.value = codeLectivo;\n");
	snippet.append("    Ext.get('codeCandidatoNAceitar').dom.value = codeCandidato;\n");
	snippet.append("    Ext.get('codeDocumentoNAceitar').dom.value = codeDocumento;\n");
	snippet.append("    Ext.get('codeContigenteNAceitar').dom.value = codeContigente;\n");
	snippet.append("    Ext.get('accaoNAceitar').dom.value = 'N';\n");
	snippet.append("    funcnaoAceitarDocDialog();\n");
	snippet.append("}\n");

	jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
	contributions.add(jsDocumentContribution);

	// JavaScript snippet for validate the document
	jsDocumentContribution = new JavaScriptDocumentContribution("validarDoc");
	snippet = new StringBuffer();

	snippet.append("function validarDoc(codeLectivo, codeCandidato, codeDocumento, codeContigente){\n");
	snippet.append("    Ext.get('codeLectivoValidar').dom.value = codeLectivo;\n");
	snippet.append("    Ext.get('codeCandidatoValidar').dom.value = codeCandidato;\n");
	snippet.append("    Ext.get('codeDocumentoValidar').dom.value = codeDocumento;\n");
	snippet.append("    Ext.get('codeContigenteValidar').dom.value = codeContigente;\n");
	snippet.append("    Ext.get('accaoValidar').dom.value = 'S';\n");
	snippet.append("    funcvalidarDocDialog();\n");
	snippet.append("}\n");

	jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
	contributions.add(jsDocumentContribution);

	// JavaScript snippet for NOT validate the document
	jsDocumentContribution = new JavaScriptDocumentContribution("naoValidarDoc");
	snippet = new StringBuffer();

	snippet.append("function naoValidarDoc(codeLectivo, codeCandidato, codeDocumento, codeContigente){\n");
	snippet.append("    Ext.get('codeLectivoNValidar').dom.value = codeLectivo;\n");
	snippet.append("    Ext.get('codeCandidatoNValidar').dom.value = codeCandidato;\n");
	snippet.append("    Ext.get('codeDocumentoNValidar').dom.value = codeDocumento;\n");
	snippet.append("    Ext.get('codeContigenteNValidar').dom.value = codeContigente;\n");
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

	// Only documents whose entregue is exactly "S" get accept or validate links. Other documents
	// get just the two edit links, for example "edit observations | edit notes".
	if ("S".equals(registo.getAttributeAsString("entregue"))) {

	    // A blank or "N" aceite counts as not accepted, so acceptance is the only state action
	    // offered.
	    if (StringUtils.isBlank(registo.getAttributeAsString("aceite")) || "N".equals(registo.getAttributeAsString("aceite"))) {

		// NAO ACEITE AINDA --> PERMITE ACEITAR
		listaAccoes.add(TagLibUtils.getLink(
			"javascript:aceitarDoc(" + registo.getId().getCodeLectivo() + "," + registo.getId().getCodeCandidato() + "," + registo.getId().getCodeDocumento() + "," + registo.getId().getCodeContigente() + ")", null,
			stageMessages.get("aceitarDoc"), stageMessages.get("aceitarDoc"), null, null));

	    } else {

		// For an accepted document with valido blank or "N", not-accept and validate are offered.
		// Not-validate is added only while valido is blank, since "N" already marks it as not
		// validated. Example: aceite "S", valido "N" gives naoAceitar | validar | editarObsDoc |
		// editarNotasDoc.
		if (StringUtils.isBlank(registo.getAttributeAsString("valido")) || "N".equals(registo.getAttributeAsString("valido"))) {

		    // NAO VALIDADO AINDA --> PERMITE VALIDAR E NAO ACEITAR
		    listaAccoes.add(TagLibUtils.getLink("javascript:naoAceitarDoc(" + registo.getId().getCodeLectivo() + "," + registo.getId().getCodeCandidato() + "," + registo.getId().getCodeDocumento() + ","
			    + registo.getId().getCodeContigente() + ")", null, stageMessages.get("naoAceitarDoc"), stageMessages
			    .get("naoAceitarDoc"), null, null));

		    // The four key parts follow the function parameter order, comma-separated and
		    // unquoted, each written in its string form. The href calls the function by name
		    // without a window prefix.
		    listaAccoes.add(TagLibUtils.getLink(
			    "javascript:validarDoc(" + registo.getId().getCodeLectivo() + "," + registo.getId().getCodeCandidato() + "," + registo.getId().getCodeDocumento() + "," + registo.getId().getCodeContigente() + ")", null,
			    stageMessages.get("validarDoc"), stageMessages.get("validarDoc"), null, null));

		    if (StringUtils.isBlank(registo.getAttributeAsString("valido"))) { // NAO VALIDADO AINDA --> PERMITE NAO VALIDAR
			listaAccoes.add(TagLibUtils.getLink("javascript:naoValidarDoc(" + registo.getId().getCodeLectivo() + "," + registo.getId().getCodeCandidato() + "," + registo.getId().getCodeDocumento() + ","
				+ registo.getId().getCodeContigente() + ")", null, stageMessages.get("naoValidarDoc"), stageMessages
				.get("naoValidarDoc"), null, null));
		    }
		} else {

		    // VALIDADO --> PERMITE NAO VALIDAR
		    listaAccoes.add(TagLibUtils.getLink("javascript:naoValidarDoc(" + registo.getId().getCodeLectivo() + "," + registo.getId().getCodeCandidato() + "," + registo.getId().getCodeDocumento() + ","
			    + registo.getId().getCodeContigente() + ")", null, stageMessages.get("naoValidarDoc"), stageMessages
			    .get("naoValidarDoc"), null, null));
		}
	    }
	}

	// Edit observacoes
	listaAccoes.add(TagLibUtils.getLink("javascript:editarObsDoc(" + registo.getId().getCodeLectivo() + "," + registo.getId().getCodeCandidato() + "," + registo.getId().getCodeDocumento() + ","
		+ registo.getId().getCodeContigente() + ", '" + escapeJavaScript(registo.getAttributeAsString("observacoes")) + "')", null, stageMessages.get("editarObsDoc"),
		stageMessages.get("editarObsDocHint"), null, null));

	// Edit Notas
	listaAccoes.add(TagLibUtils.getLink("javascript:editarNotasDoc(" + registo.getId().getCodeLectivo() + "," + registo.getId().getCodeCandidato() + "," + registo.getId().getCodeDocumento() + ","
		+ registo.getId().getCodeContigente() + ", '" + escapeJavaScript(registo.getAttributeAsString("nota")) + "')", null, stageMessages.get("editarNotasDoc"),
		stageMessages.get("editarNotasDocHint"), null, null));

	// The two edit links are always added, so the list holds at least two entries here. The
	// separator goes only between them: a, b, c give "a | b | c".
	StringBuffer result = new StringBuffer();

	if (listaAccoes.size() > 0) {

	    for (String accao : listaAccoes) {

		if (result.length() > 0)
		    result.append(SEPARADOR_ACCOES);

		result.append(accao);
	    }

	} else {

	    // An empty list would produce "-" in place of links.
	    result.append("-");
	}

	// The return is the joined HTML of all the links, in the order they were added.
	return result.toString();
    }

}
