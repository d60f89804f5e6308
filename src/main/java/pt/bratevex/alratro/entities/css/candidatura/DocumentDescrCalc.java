/*
 * Renders a grid column for candidate document records, each showing the document description,
 * prefixed by a clickable help icon when the record has descriptive text. The help label is read
 * once at construction, in the context's language, and serves as both the icon tooltip and the
 * dialog title. getContributions places a head script defining showDocHelp. Each icon's onclick
 * calls it with the row looked up in the grid store, which opens a message box with the
 * description and descriptive text.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import java.util.ArrayList;
import java.util.List;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.presentation.views.jsp.interfaces.IDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.WebUIJavaScriptAPI;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.JavaScriptDocumentContribution;
import pt.bratevex.dif.presentation.views.jsp.objects.contributions.ScriptletScope;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractActionsComponent;
import pt.bratevex.dif.presentation.views.jsp.taglibs.AbstractDIFTag;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.interfaces.IDIF2TagExecutionContext;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.WebUIModeDescriptor;
import pt.bratevex.alratro.model.data.css.DocCand;
import pt.bratevex.utils.config.ConfigurationException;

public class DocumentDescrCalc extends AbstractCalcField {
	
	/**
	 * Text under the "help" key from AbstractActionsComponent's message repository.
	 */
	private final String helpMessage;
	private final IDIFContext context;
	
	public DocumentDescrCalc(IDIFContext context) {
		this.context = context;
		this.helpMessage = (String) AbstractDIFTag.getMessageManager().collectEntityMessagesFromRepository(
				AbstractActionsComponent.class).getMessages(context.getLanguage()).get("help");
	}

	@Override
	public List<IDocumentContribution> getContributions(IDIF2TagExecutionContext tag, String calcFieldID)
			throws ConfigurationException {
		
		StringBuffer buffer = new StringBuffer();
		
		// Assigned without var, so showDocHelp becomes a global that the icons' inline onclick
		// handlers can reach. It reads the record's data fields for description and descriptive
		// text.
		buffer.append("showDocHelp = function(record) {\n");
		buffer.append("    message = '<b>' + record.data.docEntregar_tableDocCand_descDocumento + '</b><br/>'\n");
		buffer.append("    message += record.data.docEntregar_tableDocCand_descritivo;\n");
        buffer.append("    Ext.Msg.show({title: '" + helpMessage + "', msg: message, buttons: Ext.Msg.OK, icon: Ext.MessageBox.QUESTION});\n");
        buffer.append("}");
        
        JavaScriptDocumentContribution jsContrib = new JavaScriptDocumentContribution("DocumentDescrCalc");
		// HEAD scope defines the function in the page head, ahead of the grid rows whose icons
		// call it.
		jsContrib.setScope(ScriptletScope.HEAD);
		jsContrib.addJavaScriptSnippet(buffer.toString());
		
		List<IDocumentContribution> contribs = new ArrayList<IDocumentContribution>();
		// The "css" application's JavaScript engine init contributions are listed ahead of the
		// help snippet.
		contribs.addAll(WebUIJavaScriptAPI.getApplicationAPI("css").getAPIImpl().getJSEngineInitContribution(new WebUIModeDescriptor(context.getSession(), tag.isResponsiveUIMode())));
        contribs.add(jsContrib);

        return contribs;
	}

	public String getOrderByField() {
		return null;
	}

	public String getValue(Object record, String calcFieldId) {
		// Any record that is not a DocCand fails here with ClassCastException.
		DocCand documentoCandidato = (DocCand) record;
		// Only a null descriptive text drops the icon; an empty string still gets one.
		if (documentoCandidato.getDocEntregar().getTableDocCand().getDescritivo() != null) {
			return 
					  "<img src=\"" + TagLibUtils.getImageFolderPath() + "icon_question.png\"" 
	                + "class=\"pointerCursor\" alt=\"" + this.helpMessage +"\" "
	                + "title=\"" +this.helpMessage +"\" "
	                + "onclick=\"showDocHelp(extvar_gridDocumentos_store.getById('" + documentoCandidato.getAttributeAsString("id") + "'))\"/>" 
	                + "&nbsp;"
	                + documentoCandidato.getDocEntregar().getTableDocCand().getDescDocumento();
	                
		}
		// No descriptive text, so only the plain description is shown.
		return documentoCandidato.getDocEntregar().getTableDocCand().getDescDocumento();
	}

}
