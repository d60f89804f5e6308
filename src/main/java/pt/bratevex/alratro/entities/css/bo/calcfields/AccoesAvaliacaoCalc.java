/*
 * Builds the action links shown in each row of a grid of candidates or candidate priorities, plus
 * the browser-side JavaScript functions those links call. getActions reads one row and asks
 * CSSBOCommonActions which operations the row's situation codes and the user's flags allow. The
 * row is a GenericBeanAttributes candidate row or a Prioridade, chosen by calcForCandidato. It
 * returns HTML links whose hrefs call functions by name. getContributions emits those functions:
 * some confirm and then set an 'S' flag column on a client-side store record, others fill dialog
 * fields, open dialogs or reload grid stores. getActions rewrites temAcoesCurso for each row, and
 * getTotalVisibleActions reads it, so the count reflects the last record passed to getActions.
 */
package pt.bratevex.alratro.entities.css.bo.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.alratro.entities.css.bo.CSSBOCommonActions;
import pt.bratevex.alratro.entities.css.bo.FichaCandidato;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.Prioridade;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Grid calc field whose per-row output is a list of link strings; all labels and confirmation
 * texts are looked up in stageMessages by fixed keys, so a missing key yields null in the link
 * text or in the generated script.
 */
public class AccoesAvaliacaoCalc extends AbstractActionCalcField {
	/**
	 * Fixed at construction: true means every record is a GenericBeanAttributes candidate row,
	 * false means every record is a Prioridade.
	 */
	private final boolean calcForCandidato;
	private final Long curso;
	/**
	 * Rendered into the criarPedidoCreditacao link as the text 'true', 'false' or 'null', which
	 * the script compares with === 'true'.
	 */
	private final Boolean cursoCSEDefinido;
	private final Boolean eJuri;
	private final Long instituicao;
	private final Boolean podeAlterarDados;
	private final Boolean podeCriarPedidoCreditacaoCandidato;
	/**
	 * Holds the description already prefixed with a space and wrapped in double quotes, ready to
	 * be appended to a confirmation message.
	 */
	String descSituacaoARepor;
	String descSituacaoFechoAvaliacao;
	Boolean mediaPorCursos;
	ISIGESInstance alratro;
	Map<String, String> stageMessages;
	/**
	 * Per-row state written by getActions and read by getTotalVisibleActions; not safe to share
	 * between concurrent renderings of different rows.
	 */
	Boolean temAcoesCurso;

	/**
	 * calcForCandidato is unboxed into a primitive field, so passing null throws
	 * NullPointerException here; the other Boolean flags are unboxed later, when getActions tests
	 * them.
	 */
	public AccoesAvaliacaoCalc(Map<String, String> stageMessages, ISIGESInstance alratro, Long curso, Long instituicao, Boolean podeAlterarDados, Boolean eJuri, String descSituacaoARepor,
			String descSituacaoFechoAvaliacao, Boolean calcForCandidato, Boolean mediaPorCursos, Boolean podeCriarPedidoCreditacaoCandidato, Boolean cursoCSEDefinido) {
		this.stageMessages = stageMessages;
		this.alratro = alratro;
		this.curso = curso;
		this.instituicao = instituicao;
		this.podeAlterarDados = podeAlterarDados;
		this.eJuri = eJuri;
		// Example: "Admitida" becomes  "Admitida" with a leading space and double quotes; a null
		// description becomes  "null". The double quotes sit safely inside the single-quoted
		// JavaScript string built later.
		this.descSituacaoARepor = " \"" + descSituacaoARepor + "\"";
		this.descSituacaoFechoAvaliacao = " \"" + descSituacaoFechoAvaliacao + "\"";
		this.calcForCandidato = calcForCandidato;
		this.mediaPorCursos = mediaPorCursos;
		this.podeCriarPedidoCreditacaoCandidato = podeCriarPedidoCreditacaoCandidato;
		this.cursoCSEDefinido = cursoCSEDefinido;
	}

	/**
	 * Builds the links for one row in a fixed order: links that do not depend on permissions come
	 * first, then permission-gated actions, each added only when its CSSBOCommonActions check is
	 * true.
	 */
	protected List<String> getActions(Object record) {
		List<String> listaAccoes = new ArrayList<String>();
		String codeLectivo = null;
		String codeCandidato = null;
		String codeSituacao = null;
		String codeSitCurso = null;
		String id = null;
		String editavel = null;
		// Stays false on the Prioridade path, where no MEDIA_CLASS attribute is read.
		Boolean temMediaCalculada = false;
		// Reset on every call so that a course action found on the previous row does not raise the
		// visible-action count of this one.
		temAcoesCurso = false;

		if (calcForCandidato) {
			// Throws ClassCastException if a caller passes anything other than
			// GenericBeanAttributes while calcForCandidato is true.
			GenericBeanAttributes candidato = (GenericBeanAttributes) record;
			codeLectivo = candidato.getAttributeAsString("cd_lectivo");
			codeCandidato = candidato.getAttributeAsString("cd_candidato");
			codeSituacao = candidato.getAttributeAsString("cd_situacao");
			codeSitCurso = candidato.getAttributeAsString("cd_sit_curso");
			id = candidato.getAttributeAsString("id");
			editavel = candidato.getAttributeAsString("editavel");
			// A media counts as calculated when MEDIA_CLASS holds any non-blank text; null, empty
			// or whitespace-only values give false.
			temMediaCalculada = StringUtils.isNotBlank(candidato.getAttributeAsString("MEDIA_CLASS"));

			// Link to the candidate record stage, filtered by this row's year and candidate and by
			// the course and institution given at construction. Example: year X, candidate 15,
			// institution 3, course 7 gives
			// filtroAnoLectivo=X&filtroCandidato=15&filtroInstituicao=3&filtroCurso=7; a null
			// field appears as the text null.
			listaAccoes.add(TagLibUtils.getLink(TagLibUtils.getStageLink(FichaCandidato.class.getSimpleName(), "",
					"filtroAnoLectivo=" + codeLectivo + "&filtroCandidato=" + codeCandidato + "&filtroInstituicao=" + this.instituicao + "&filtroCurso=" + this.curso), null,
					stageMessages.get("fichaCandidato"),
					stageMessages.get("fichaCandidato"), null, null));

			// The UCI viewer link is added only when the filter course exists and is flagged "S"
			// by getCursoUci; this depends on the constructor's course, not on the row.
			if (getIsCursoUci(this.curso)) {
				// The year is quoted as a JavaScript string while the candidate code is inserted
				// bare, so it reaches verUCI as a number.
				listaAccoes.add(TagLibUtils.getLink("javascript:verUCI('" + codeLectivo + "'," + codeCandidato + ")", null, stageMessages.get("descUCI"), stageMessages.get("descUCI"), null, null));
			}

			// Unlike the record stage link, the documents filter uses the row's own cd_instituic
			// and cd_curso values, not the constructor's course and institution.
			listaAccoes.add(TagLibUtils.getLink("javascript:verDocumentos('" + codeLectivo + "'," + codeCandidato + "," + candidato.getAttributeAsString("cd_instituic") + ","
					+ candidato.getAttributeAsString("cd_curso") + ")", null, stageMessages.get("documentos"), stageMessages.get("documentos"), null, null));

		} else {
			// Priority rows supply no editavel value, so the observation links further down can
			// never be produced for them.
			Prioridade prioridade = (Prioridade) record;
			codeLectivo = prioridade.getId().getCodeLectivo();
			codeCandidato = Long.toString(prioridade.getId().getCodeCandidato());
			codeSituacao = prioridade.getCandidatos().getTableSituacao().getCodeSituacao().toString();
			// A missing course situation id leaves codeSitCurso null, which is passed as-is to the
			// inclusion and exclusion checks.
			codeSitCurso =
					prioridade.getTableSituacaoId() == null ? null : Long.toString(prioridade.getTableSituacaoId().longValue());
			// The id read here is the value embedded in the UCI include and exclude links and
			// later looked up in the UCI grid store.
			id = prioridade.getAttributeAsString("id");
		}

		// One helper serves every permission check below; each check receives the row's situation
		// codes together with the podeAlterarDados and eJuri flags.
		CSSBOCommonActions actionInstance = CSSBOCommonActions.getInstance(alratro);

		// Priority rows only ever get the UCI include and exclude actions; candidate rows get
		// course actions only when the filter course is not a UCI course.
		if (!calcForCandidato) {
			Boolean podeIncluirUCIProcessoSeriacao =
					actionInstance.getPodeIncluirUCIProcessoSeriacao(codeSituacao, codeSitCurso, podeAlterarDados, eJuri);
			Boolean podeExluirUCIProcessoSeriacao =
					actionInstance.getPodeExcluirUCIProcessoSeriacao(codeSituacao, codeSitCurso, podeAlterarDados, eJuri);

			// The Boolean results are unboxed in these conditions, so a null result from the
			// helper would throw NullPointerException.
			if (podeIncluirUCIProcessoSeriacao) {
				String msg = stageMessages.get("incluirUCI");
				listaAccoes.add(TagLibUtils.getLink("javascript:incluirUCIProcessoSeriacao('" + id + "')", null, msg, msg, null, null));
			}

			if (podeExluirUCIProcessoSeriacao) {
				String msg = stageMessages.get("excluirUCI");
				listaAccoes.add(TagLibUtils.getLink("javascript:excluirUCIProcessoSeriacao('" + id + "')", null, msg, msg, null, null));
			}
		} else if (calcForCandidato && !getIsUci(this.curso)) {

			// Candidate rows for a course with getUci equal to "S" skip this whole block and keep
			// only the record, UCI and documents links added above.
			Boolean podeIncluirCursoProcessoSeriacao =
					actionInstance.getPodeIncluirCursoProcessoSeriacao(codeSituacao, codeSitCurso, podeAlterarDados, eJuri);
			Boolean podeExcluirCursoProcessoSeriacao =
					actionInstance.getPodeExcluirCursoProcessoSeriacao(codeSituacao, codeSitCurso, podeAlterarDados, eJuri);
			Boolean podeMarcarComoAptoParaSeriacao =
					actionInstance.getPodeMarcarCandidatoComoAptoParaSeriacao(codeSituacao, podeAlterarDados, eJuri);
			Boolean podeMarcarComoNaoAptoParaSeriacao =
					actionInstance.getPodeMarcarCandidatoComoNaoAptoParaSeriacao(codeSituacao, podeAlterarDados, eJuri);
			Boolean podeReporSituacao = actionInstance.getPodeReporSituacao(codeSituacao, podeAlterarDados, eJuri);
			Boolean podeFecharAvaliacao = actionInstance.getPodeFecharAvaliacao(codeSituacao, podeAlterarDados, eJuri);
			// Unlike the other checks, this one also depends on whether the row already has a
			// calculated media and on the course-wide media setting, course and institution.
			Boolean podeCalcularMetodoAlternativo =
					actionInstance.getPodeCalcularMetodoAlternativo(codeSituacao, temMediaCalculada, podeAlterarDados, eJuri, this.mediaPorCursos, curso, instituicao);

			if (podeCalcularMetodoAlternativo) {
				String msg = stageMessages.get("calcularMedia");
				listaAccoes.add(TagLibUtils.getLink("javascript:calcularMedia('" + id + "')", null, msg, msg, null, null));
			}

			// Either course action marks the row, which raises getTotalVisibleActions from 3 to 5
			// for it.
			if (podeIncluirCursoProcessoSeriacao) {
				temAcoesCurso = true;
				String msg = stageMessages.get("incluirCurso");
				listaAccoes.add(TagLibUtils.getLink("javascript:incluirCursoProcessoSeriacao('" + id + "')", null, msg, msg, null, null));
			}

			if (podeExcluirCursoProcessoSeriacao) {
				temAcoesCurso = true;
				String msg = stageMessages.get("excluirCurso");
				listaAccoes.add(TagLibUtils.getLink("javascript:excluirCursoProcessoSeriacao('" + id + "')", null, msg, msg, null, null));
			}

			if (podeMarcarComoAptoParaSeriacao) {
				String msg = stageMessages.get("marcarComoAptoParaSeriacao");
				listaAccoes.add(TagLibUtils.getLink("javascript:marcarComoAptoParaSeriacao('" + id + "')", null, msg, msg, null, null));
			}

			if (podeMarcarComoNaoAptoParaSeriacao) {
				String msg = stageMessages.get("marcarComoNaoAptoParaSeriacao");
				listaAccoes.add(TagLibUtils.getLink("javascript:marcarComoNaoAptoParaSeriacao('" + id + "')", null, msg, msg, null, null));
			}

			if (podeReporSituacao) {
				listaAccoes.add(TagLibUtils.getLink("javascript:reporSituacao('" + id + "')", null, stageMessages.get("reporSituacao"),
						stageMessages.get("reporSituacao"), null, null));
			}

			if (podeFecharAvaliacao) {
				listaAccoes.add(TagLibUtils.getLink("javascript:fecharAvaliacao('" + id + "')", null, stageMessages.get("fechaAvaliacao"),
						stageMessages.get("fechaAvaliacao"), null, null));
			}

			// This flag is fixed at construction, so the credit request link appears on every
			// non-UCI candidate row or on none of them.
			if (podeCriarPedidoCreditacaoCandidato) {
				listaAccoes.add(TagLibUtils.getLink("javascript:criarPedidoCreditacao('" + id + "','" + this.cursoCSEDefinido + "')", null, stageMessages.get("pedidoCreditacao"),
						stageMessages.get("pedidoCreditacao"), null, null));
			}

			// The two observation links need both the user's edit permission and the row's
			// editavel attribute equal to "S"; any other value, including null, hides them.
			if (podeAlterarDados && "S".equals(editavel)) {
				listaAccoes.add(TagLibUtils.getLink("javascript:editarObsPrivada('" + id + "')", null, stageMessages.get("editarObsPrivada"), stageMessages.get("editarObsPrivadaHint"), null,
						null));

				listaAccoes.add(TagLibUtils.getLink("javascript:editarObsPublica('" + id + "')", null, stageMessages.get("editarObsPublica"), stageMessages.get("editarObsPublicaHint"), null,
						null));
			}

		}

		// An empty list is possible only on the Prioridade path, when neither UCI check passes;
		// candidate rows always carry at least the record and documents links.
		return listaAccoes;
	}

	/**
	 * Appends one named JavaScript contribution per client function to whatever the superclass
	 * returns. The links built in getActions call these functions by name, so renaming one side
	 * without the other breaks the link.
	 */
	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID) throws ConfigurationException {

		List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);

		// If the flag text is 'true', points the credit request grid's store at the candidate,
		// reloads it and opens the request dialog; otherwise shows a warning box whose title and
		// text are inserted between single quotes.
		JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("criarPedidoCreditacao");
		StringBuffer snippet = new StringBuffer();
		snippet.append("function criarPedidoCreditacao(id,cursoCSEDefinido){\n");
		snippet.append("    if(cursoCSEDefinido === 'true'){\n");
		snippet.append("        var store = Ext.getCmp('pedidosCreditacaoGrid').getStore();\n");
		snippet.append("        store.getProxy().extraParams.candidatoId = id;\n");
		snippet.append("        store.load();\n");
		snippet.append("        funccriarPedidoCreditacaoDialog();\n");
		snippet.append("    }else{\n");
		snippet.append("        Ext.MessageBox.show({\n");
		snippet.append("            title: '" + stageMessages.get("aviso") + "',\n");
		snippet.append("            msg: '" + stageMessages.get("cursoCSENaoDefinido") + "',\n");
		snippet.append("            icon: Ext.MessageBox.WARNING,\n");
		snippet.append("            buttons: Ext.MessageBox.OK\n");
		snippet.append("        });\n");
		snippet.append("    }\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		// Copies the row id into the hidden idPrivada field and the record's current OBSERVACOES
		// into the obsPrivada field before opening the dialog, so the dialog starts with the
		// stored text.
		jsDocumentContribution = new JavaScriptDocumentContribution("editarObsPrivada");
		snippet = new StringBuffer();
		snippet.append("function editarObsPrivada(id){\n");
		snippet.append("    Ext.get('idPrivada').dom.value = id;\n");
		snippet.append("    Ext.get('obsPrivada').dom.value = extvar_candidatos_store.getById(id).data.OBSERVACOES;\n");
		snippet.append("    funceditarObsPrivadaDialog();\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		// No link in getActions calls this; it writes an updated private observation back onto the
		// record, and the beginEdit/endEdit pair groups the change into a single record update.
		jsDocumentContribution = new JavaScriptDocumentContribution("actualizarObsPrivada");
		snippet = new StringBuffer();
		snippet.append("function actualizarObsPrivada(id, observacao)\n");
		snippet.append("{\n");
		snippet.append("  var record = extvar_candidatos_store.getById(id);\n");
		snippet.append("  record.beginEdit();\n");
		snippet.append("    record.set('OBSERVACOES', observacao);\n");
		snippet.append("  record.endEdit();\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		// Same pattern as the private observation editor, using the idPublica and obsPublica
		// fields and the OBS_PUBLICA column.
		jsDocumentContribution = new JavaScriptDocumentContribution("editarObsPublica");
		snippet = new StringBuffer();
		snippet.append("function editarObsPublica(id){\n");
		snippet.append("    Ext.get('idPublica').dom.value = id;\n");
		snippet.append("    Ext.get('obsPublica').dom.value = extvar_candidatos_store.getById(id).data.OBS_PUBLICA;\n");
		snippet.append("    funceditarObsPublicaDialog();\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		jsDocumentContribution = new JavaScriptDocumentContribution("actualizarObsPublica");
		snippet = new StringBuffer();
		snippet.append("function actualizarObsPublica(id, observacao)\n");
		snippet.append("{\n");
		snippet.append("  var record = extvar_candidatos_store.getById(id);\n");
		snippet.append("  record.beginEdit();\n");
		snippet.append("    record.set('OBS_PUBLICA', observacao);\n");
		snippet.append("  record.endEdit();\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		// Like actualizarObsPublica, but also sets DISP_OBS_PUB to 'S' in the same edit.
		jsDocumentContribution = new JavaScriptDocumentContribution("publicarObsPublica");
		snippet = new StringBuffer();
		snippet.append("function publicarObsPublica(id, observacao)\n");
		snippet.append("{\n");
		snippet.append("  var record = extvar_candidatos_store.getById(id);\n");
		snippet.append("  record.beginEdit();\n");
		snippet.append("    record.set('OBS_PUBLICA', observacao);\n");
		snippet.append("    record.set('DISP_OBS_PUB', 'S');\n");
		snippet.append("  record.endEdit();\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		// Sets the four filter parameters on the documents grid proxy, reloads it and opens the
		// dialog. On the first call only, it moves the grid's parent panel into the dialog with a
		// border layout and records that in screen.associouGridDocumento, so later calls do not
		// add the panel again.
		jsDocumentContribution = new JavaScriptDocumentContribution("verDocumentos");
		snippet = new StringBuffer();
		snippet.append("function verDocumentos(letivo, candidato, instituicao, curso){\n");
		snippet.append("    var grid = Ext.getCmp('gridDocumentos');\n");
		snippet.append("    var store = grid.getStore();\n");
		snippet.append("    store.getProxy().extraParams.filtroanolectivo = letivo;\n");
		snippet.append("    store.getProxy().extraParams.filtrocandidato = candidato;\n");
		snippet.append("    store.getProxy().extraParams.filtroinstituicao = instituicao;\n");
		snippet.append("    store.getProxy().extraParams.filtrocurso = curso;\n");
		snippet.append("    store.load();\n");
		snippet.append("    funcdocumentosDialog();\n");
		snippet.append("    if (!Ext.isDefined(screen.associouGridDocumento))\n");
		snippet.append("    {\n");
		snippet.append("        Ext.getCmp('documentosDialog').setLayout(new Ext.layout.BorderLayout());\n");
		snippet.append("        grid.setHeight(null);\n");
		snippet.append("        grid.setWidth(Ext.getCmp('documentosDialog').getContentTarget().getWidth());\n");
		snippet.append("        Ext.getCmp('documentosDialog').items.add(grid.up('panel'));\n");
		snippet.append("        Ext.getCmp('documentosDialog').doComponentLayout();\n");
		snippet.append("        screen.associouGridDocumento = true;\n");
		snippet.append("    }\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		// Sets the year and candidate filters on the UCI grid store, reloads it and opens the UCI
		// dialog, with no one-time layout step.
		jsDocumentContribution = new JavaScriptDocumentContribution("verUCI");
		snippet = new StringBuffer();
		snippet.append("function verUCI(letivo, candidato){\n");
		snippet.append("    var grid = Ext.getCmp('gridUCI');\n");
		snippet.append("    var store = grid.getStore();\n");
		snippet.append("    store.getProxy().extraParams.filtroanolectivo = letivo;\n");
		snippet.append("    store.getProxy().extraParams.filtrocandidato = candidato;\n");
		snippet.append("    store.load();\n");
		snippet.append("    funcuciDialog();\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		// Stores the candidate id as a proxy parameter of the media-set selection grid before
		// opening the selection dialog, so the dialog's grid loads for that candidate.
		jsDocumentContribution = new JavaScriptDocumentContribution("calcularMedia");
		snippet = new StringBuffer();
		snippet.append("function calcularMedia(id) {\n");
		snippet.append("  selectConjuntoCalcMediaGrid_grid.getStore().getProxy().extraParams.idCandidato = id;");
		snippet.append("  funcselectConjuntoCalcMedia();\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		// incluirCursoProcessoSeriacao ----------------------------------------------

		String title = stageMessages.get("incluirCursoProcessoSeriacaoTitle");
		// After the user answers 'yes', the function only flags the candidate store record with
		// INCLUIR_CURSO = 'S'; answering no leaves the record unchanged. Title and message are
		// inserted between single quotes in the script.
		String msg = stageMessages.get("incluirCursoProcessoSeriacaoMsg");
		jsDocumentContribution = new JavaScriptDocumentContribution("incluirCursoProcessoSeriacao");
		snippet = new StringBuffer();
		snippet.append("function incluirCursoProcessoSeriacao(id) {\n");
		snippet.append("  Ext.MessageBox.confirm('" + title + "', '" + msg + "',\n");
		snippet.append("                         function (btn) {\n");
		snippet.append("                           if (btn == 'yes') {\n");
		snippet.append("                              var store = extvar_candidatos_store;\n");
		snippet.append("                              var record = store.getById(id);\n");
		snippet.append("                              record.beginEdit();\n");
		snippet.append("                              record.set('INCLUIR_CURSO', 'S');\n");
		snippet.append("                              record.endEdit();\n");
		snippet.append("                           }\n");
		snippet.append("                         })\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		// excluirCursoProcessoSeriacao -----------------------------------------------

		title = stageMessages.get("excluirCursoProcessoSeriacaoTitle");
		// Course exclusion needs a reason, so instead of a confirmation box it opens a dialog,
		// stores the priority id in idPrioridade and clears motivoExclusaoCurso.
		msg = stageMessages.get("excluirCursoProcessoSeriacaoMsg");
		jsDocumentContribution = new JavaScriptDocumentContribution("excluirCursoProcessoSeriacao");
		snippet = new StringBuffer();
		snippet.append("function excluirCursoProcessoSeriacao(id) {\n");
		snippet.append("  funcexcluirPrioridadeDialog();");
		snippet.append("  Ext.get('idPrioridade').dom.value = id;\n");
		snippet.append("  Ext.get('motivoExclusaoCurso').dom.value = '';\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		// marcarComoAptoParaSeriacao --------------------------------------------------

		title = stageMessages.get("marcarComoAptoParaSeriacaoTitle");
		// Confirmed marking sets MARCAR_APTO = 'S' on the candidate store record.
		msg = stageMessages.get("marcarComoAptoParaSeriacaoMsg");
		jsDocumentContribution = new JavaScriptDocumentContribution("marcarComoAptoParaSeriacao");
		snippet = new StringBuffer();
		snippet.append("function marcarComoAptoParaSeriacao(id) {\n");
		snippet.append("  Ext.MessageBox.confirm('" + title + "', '" + msg + "',\n");
		snippet.append("                         function (btn) {\n");
		snippet.append("                           if (btn == 'yes') {\n");
		snippet.append("                              var store = extvar_candidatos_store;\n");
		snippet.append("                              var record = store.getById(id);\n");
		snippet.append("                              record.beginEdit();\n");
		snippet.append("                              record.set('MARCAR_APTO', 'S');\n");
		snippet.append("                              record.endEdit();\n");
		snippet.append("                           }\n");
		snippet.append("                         })\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		// marcarComoNaoAptoParaSeriacao --------------------------------------------------

		title = stageMessages.get("marcarComoNaoAptoParaSeriacaoTitle");
		// Confirmed marking sets MARCAR_NAO_APTO = 'S' on the candidate store record.
		msg = stageMessages.get("marcarComoNaoAptoParaSeriacaoMsg");
		jsDocumentContribution = new JavaScriptDocumentContribution("marcarComoNaoAptoParaSeriacao");
		snippet = new StringBuffer();
		snippet.append("function marcarComoNaoAptoParaSeriacao(id) {\n");
		snippet.append("  Ext.MessageBox.confirm('" + title + "', '" + msg + "',\n");
		snippet.append("                         function (btn) {\n");
		snippet.append("                           if (btn == 'yes') {\n");
		snippet.append("                              var store = extvar_candidatos_store;\n");
		snippet.append("                              var record = store.getById(id);\n");
		snippet.append("                              record.beginEdit();\n");
		snippet.append("                              record.set('MARCAR_NAO_APTO', 'S');\n");
		snippet.append("                              record.endEdit();\n");
		snippet.append("                           }\n");
		snippet.append("                         })\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		// reporSituacao --------------------------------------------------

		title = stageMessages.get("reporSituacaoTitle");
		// The confirmation text ends with the quoted situation name prepared in the constructor.
		// Example: message "Repor para" plus  "Admitida" gives Repor para "Admitida".
		msg = stageMessages.get("reporSituacaoMsg") + this.descSituacaoARepor;
		jsDocumentContribution = new JavaScriptDocumentContribution("reporSituacao");
		snippet = new StringBuffer();
		snippet.append("function reporSituacao(id) {\n");
		snippet.append("  Ext.MessageBox.confirm('" + title + "', '" + msg + "',\n");
		snippet.append("                         function (btn) {\n");
		snippet.append("                           if (btn == 'yes') {\n");
		snippet.append("                              var store = extvar_candidatos_store;\n");
		snippet.append("                              var record = store.getById(id);\n");
		snippet.append("                              record.beginEdit();\n");
		snippet.append("                              record.set('REPOR_SITUACAO', 'S');\n");
		snippet.append("                              record.endEdit();\n");
		snippet.append("                           }\n");
		snippet.append("                         })\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		// fechaAvaliacao --------------------------------------------------

		title = stageMessages.get("fechaAvaliacaoTitle");
		// The contribution is registered as fechaAvaliacao, but the function it defines is
		// fecharAvaliacao, the name the link in getActions calls. Confirming sets FECHAR_AVALIACAO
		// = 'S'.
		msg = stageMessages.get("fechaAvaliacaoMsg") + this.descSituacaoFechoAvaliacao;
		jsDocumentContribution = new JavaScriptDocumentContribution("fechaAvaliacao");
		snippet = new StringBuffer();
		snippet.append("function fecharAvaliacao(id) {\n");
		snippet.append("  Ext.MessageBox.confirm('" + title + "', '" + msg + "',\n");
		snippet.append("                         function (btn) {\n");
		snippet.append("                           if (btn == 'yes') {\n");
		snippet.append("                              var store = extvar_candidatos_store;\n");
		snippet.append("                              var record = store.getById(id);\n");
		snippet.append("                              record.beginEdit();\n");
		snippet.append("                              record.set('FECHAR_AVALIACAO', 'S');\n");
		snippet.append("                              record.endEdit();\n");
		snippet.append("                           }\n");
		snippet.append("                         })\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		// Marcar UCI como aptos para a seriacao --------------------------------------------------
		title = stageMessages.get("incluirUCIProcessoSeriacaoTitle");
		// Unlike the candidate actions, this works on extvar_gridUCI_store, so the id must belong
		// to a UCI grid record; confirming sets MARCAR_APTO = 'S' there.
		msg = stageMessages.get("incluirUCIProcessoSeriacaoMsg");
		jsDocumentContribution = new JavaScriptDocumentContribution("marcarUCIIncluirParaSeriacao");

		snippet = new StringBuffer();
		snippet.append("function incluirUCIProcessoSeriacao(id) {\n");
		snippet.append("  Ext.MessageBox.confirm('" + title + "', '" + msg + "',\n");
		snippet.append("                         function (btn) {\n");
		snippet.append("                           if (btn == 'yes') {\n");
		snippet.append("                              var store = extvar_gridUCI_store;\n");
		snippet.append("                              var record = store.getById(id);\n");
		snippet.append("                              record.beginEdit();\n");
		snippet.append("                              record.set('MARCAR_APTO', 'S');\n");
		snippet.append("                              record.endEdit();\n");
		snippet.append("                           }\n");
		snippet.append("                         })\n");
		snippet.append("}\n");

		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		// Marcar UCI como excluidos para a seriacao --------------------------------------
		title = stageMessages.get("excluirUCIProcessoSeriacaoTitle");
		// Opens the UCI exclusion dialog, then stores the id in idUCI and clears motivoExclusaoUCI
		// for a fresh reason.
		msg = stageMessages.get("excluirUCIProcessoSeriacaoMsg");
		jsDocumentContribution = new JavaScriptDocumentContribution("marcarUCIExcluirParaSeriacao");
		snippet = new StringBuffer();
		snippet.append("function excluirUCIProcessoSeriacao(id) {\n");
		snippet.append("  funcexcluirUCIDialog();");
		snippet.append("  Ext.get('idUCI').dom.value = id;\n");
		snippet.append("  Ext.get('motivoExclusaoUCI').dom.value = '';\n");
		snippet.append("}\n");
		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());
		contributions.add(jsDocumentContribution);

		return contributions;
	}

	/**
	 * Returns false for a null course id or when CursoCand.getInstance finds nothing; otherwise
	 * true only when getCursoUci is exactly "S".
	 */
	public boolean getIsCursoUci(Long cursoFiltro) {
		if (cursoFiltro != null) {
			CursoCand curso = CursoCand.getInstance(cursoFiltro);
			if (curso != null) {
				return "S".equals(curso.getCursoUci());
			}
		}

		return false;
	}

	/**
	 * Same lookup as getIsCursoUci but tests getUci; a true result removes the candidate course
	 * actions in getActions.
	 */
	public boolean getIsUci(Long cursoFiltro) {
		if (cursoFiltro != null) {
			CursoCand curso = CursoCand.getInstance(cursoFiltro);
			if (curso != null) {
				return "S".equals(curso.getUci());
			}
		}
		return false;
	}

	public String getOrderByField() {
		return null;
	}

	/**
	 * Uses the temAcoesCurso value left by the last getActions call. Example: a candidate row with
	 * an include-course action gives 5, a candidate row without course actions gives 3, and a
	 * priority row gives 2.
	 */
	public int getTotalVisibleActions(Object record) {
		return calcForCandidato ? (temAcoesCurso ? 5 : 3) : 2;
	}
}
