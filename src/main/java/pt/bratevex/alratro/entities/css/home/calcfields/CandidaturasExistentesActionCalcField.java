/*
 * Builds the action links for one row of an existing-applications grid and the JavaScript that
 * those links call. getActions turns a Candidatos record into up to three HTML links: a view or
 * continue link to the CandidaturasExistentes stage, an update-data link to
 * AlteracaoDadosCandidato when the situation allows data changes, and a javascript link to
 * consultarClassificacoesCandidato when the record has an average its situation lets be shown.
 * getContributions adds that JavaScript function to the page, so the third link only works where
 * both are used together. Link labels and dialog titles come from the messages map passed to the
 * constructor.
 */
package pt.bratevex.alratro.entities.css.home.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.alratro.entities.css.home.AlteracaoDadosCandidato;
import pt.bratevex.alratro.entities.css.home.CandidaturasExistentes;
import pt.bratevex.alratro.model.ALRATROInstanceImpl;
import pt.bratevex.alratro.model.data.css.Candidatos;
import pt.bratevex.alratro.model.data.css.TableSituacao;
import pt.bratevex.alratro.model.rules.css.CSSRules;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Action calc field. 
 * It shows contributions for several links / actions relative with the candidature.
 */
public class CandidaturasExistentesActionCalcField extends AbstractActionCalcField{

	/** The context. */
	private IDIFContext context;
	
	/** The messages. */
	private Map<String, String> messages;
	
	/**
	 * Name: Constructor
	 *
	 * @param context context
	 * @param messages messages
	 */
	public CandidaturasExistentesActionCalcField(IDIFContext context, Map<String, String> messages){
		this.context = context;
		this.messages = messages;
	}
	
	/* (non-Javadoc)
	 * @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField#getActions(java.lang.Object)
	 */
	@Override
	public List<String> getActions(Object record) throws ConfigurationException {
		
		// Any exception below is only printed, and the links added before it are still returned; a
		// failure after the first link yields a one-link list.
		List<String> actions = new ArrayList<String>();
		
		try{
			
			CSSRules rules = CSSRules.getInstance(new ALRATROInstanceImpl(null));
			Candidatos candidato= (Candidatos) record;
			
			String actionName =  null;
			// An editable application gets the "consultar" label and any other gets "continuar";
			// both point to the same stage with the same parameters.
			if(rules.isCandidaturaEditavel(candidato))
				actionName = "consultar";
			else
				actionName = "continuar";
			
			// With lectivo code 7 and candidate code 15 this gives
			// "codeLetivo=7&codeCandidato=15".
			String parametros = "codeLetivo="+candidato.getId().getCodeLectivo()+"&codeCandidato="+candidato.getId().getCodeCandidato();
			actions.add("<a href=\""+TagLibUtils.getStageLinkWithParameters(CandidaturasExistentes.class.getSimpleName(), parametros)+"\">"+ messages.get(actionName) +"</a>");
			
			/* Alteração de Dados */
			if("S".equals(candidato.getTableSituacao().getPodeAltDados())) {
				// The update-data stage takes the same two keys under the "Aux"-suffixed parameter
				// names.
				parametros = "codeLetivoAux="+candidato.getId().getCodeLectivo()+"&codeCandidatoAux="+candidato.getId().getCodeCandidato();
				actions.add("<a href=\""+TagLibUtils.getStageLinkWithParameters(AlteracaoDadosCandidato.class.getSimpleName(), parametros)+"\">"+ messages.get("atualizarDados") +"</a>");				
			}
			
			// An empty or missing MEDIA attribute skips the classifications link without looking
			// up the situation.
			if(StringUtils.isNotEmpty(candidato.getAttributeAsString("MEDIA"))){
				
				TableSituacao situacao = TableSituacao.getInstance(candidato.getTableSituacao().getCodeSituacao());
				if("S".equals(situacao.getMostraMediaCand())){
					// MEDIA is placed unquoted as the third argument, so for lectivo 7, candidate
					// 15 and average 14.5 the link runs
					// consultarClassificacoesCandidato(7,15,14.5).
					actions.add(TagLibUtils.getLink(
							"javascript:consultarClassificacoesCandidato("+candidato.getId().getCodeLectivo()+","+candidato.getId().getCodeCandidato()+","+candidato.getAttributeAsString("MEDIA")+")",
							null, messages.get("consultarClassificacoes"), messages.get("consultarClassificacoes"), null, null));
				}
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}

		return actions;
	}

	
	
	/* (non-Javadoc)
	 * @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField#getContributions(pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext, java.lang.String)
	 */
	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID)
			throws ConfigurationException {

		// The parent's contributions are kept, and the dialog function is appended to them.
		List<IDocumentContribution> contributions = super.getContributions(tag, calcFieldID);
		


		//javascript do dialogo de consulta das classificacoes do candidato
		JavaScriptDocumentContribution jsDocumentContribution = new JavaScriptDocumentContribution("consultarClassificacoesCandidato");
		StringBuffer snippet = new StringBuffer();

		// The generated function expects classificacoesCandidatoGrid_grid and
		// funcclassificacoesCandidatoDialog to be defined on the page: it puts the three values
		// into the grid store's extra proxy parameters, reloads the store, opens the dialog, then
		// sets its title and subtitle.
		snippet.append("function consultarClassificacoesCandidato(codeLetivo, codeCandidato, media) {\n");
		snippet.append("  classificacoesCandidatoGrid_grid.getStore().getProxy().extraParams.codeLetivoClassif = codeLetivo;\n");
		snippet.append("  classificacoesCandidatoGrid_grid.getStore().getProxy().extraParams.codeCandClassif = codeCandidato;\n");
		snippet.append("  classificacoesCandidatoGrid_grid.getStore().getProxy().extraParams.media = media;\n");
		snippet.append("  classificacoesCandidatoGrid_grid.mask();\n");
		snippet.append("  classificacoesCandidatoGrid_grid.getStore().load();\n");
		snippet.append("  classificacoesCandidatoGrid_grid.unmask();\n");
		snippet.append("  funcclassificacoesCandidatoDialog();\n");
		// Message texts are inserted inside a JavaScript string literal, so a double quote in a
		// message would end that literal.
		snippet.append("  extvar_funcclassificacoesCandidatoDialog.setTitle(\"" + messages.get("consultarClassificacoesTitle") + " \"+ codeCandidato);\n");
		snippet.append("  extvar_funcclassificacoesCandidatoDialog.setSubTitle(\"" + messages.get("media") + " \"+ media);\n");

		snippet.append("}\n");

		jsDocumentContribution.addJavaScriptSnippet(snippet.toString());


		contributions.add(jsDocumentContribution);
		
		return contributions;
	}


	/* (non-Javadoc)
	 * @see pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField#getTotalVisibleActions(java.lang.Object)
	 */
	@Override
	public int getTotalVisibleActions(Object record) {
		// Fixed at three for every record, which is the largest number of links getActions can
		// add.
		return 3;
	}
	
	
}
