/*
 * Backs the theme management screen. On execute, a logged-in user who is neither teaching staff
 * nor an employee is redirected to the home stage, and anonymous sessions are left alone. The page
 * reads the academic-year options and the user's teaching-staff flag through getters. It loads its
 * grid through the "temas" AJAX call, which builds a themes dataset response narrowed by the
 * form's theme text, adds a role-dependent actions column, and sorts by description.
 */
package pt.bratevex.alratro.entities.css.bo;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.DEMRegistryImpl;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.entities.css.bo.calcfields.AccaoGerirTemaCalc;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.TableTemas;
import pt.bratevex.alratro.model.rules.ALRATRORules;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Gerir temas", service = "boservice")
@View(target = "cssnet/bo/GerirTemas.jsp")
@Callback()
public class GerirTemas
{

	/**
	 * Bound to the "temasFilter" form. A null or blank value means the grid lists every theme.
	 */
	@Parameter(linkToForm = "temasFilter")
	public String filtroTema;

	@Context
	protected IDIFContext context;

	@InjectMessages
	Map<String, String> messages;

	@InjectALRATRO
	ISIGESInstance alratro;

    @Execute
    public void execute() throws IdentityManagerException, NetpaUserPreferencesException, ConfigurationException
    {
	    if (context.getSession().isLogged()) {
	    	
	    	// Preferences are looked up once for each check. A user holding either role stays on
	    	// the stage.
	    	if (!NetpaUserPreferences.getUserPreferences(context).isDocente() && !NetpaUserPreferences.getUserPreferences(context).isFuncionario()) {
	    		DEMRegistryImpl.getStages();
	    		context.redirectTo("difhomestage");
	    	}
	    }
    }
    
    /**
     * The sorted academic years from the rules layer become select options. Rule or dataset
     * failures propagate to the caller.
     */
    public List<Option<String>> getFiltroAnosLectivos() throws MissingContextException, DataSetException, RuleGroupException    
    {
    	return Option.mapToOptions(ALRATRORules.getInstance(alratro).getAnosLectivosSorted().getResult());
    }
    
	public Boolean getIsUserDocente() throws NetpaUserPreferencesException, ConfigurationException {
		return NetpaUserPreferences.getUserPreferences(context).isDocente();
	}
	
	@OnAJAX("temas")
	public IJSONResponse getTemas() throws NetpaUserPreferencesException, ConfigurationException
	{
		// Of the four REST action flags set on the next line, only the third is enabled.
		JSONResponseDataSetGrid<TableTemas> response = new JSONResponseDataSetGrid( alratro.getCSS().getTableTemasDataSet() );
		response.setHandleRESTActions( false, false, true, false, null );
		
		// The actions column is computed per row from the injected messages and the current user's
		// teaching-staff flag, so its content differs by role.
		response.addCalculatedField("accoesCalc", new AccaoGerirTemaCalc(messages, getIsUserDocente()));
		
		// The computed actions column is left out of exported grid data.
		response.getFieldsToExcludeFromExport().add("accoesCalc");
		// For example, "  " adds no filter, while "Arte" adds a LIKE filter on descTema.
		if(StringUtils.isNotBlank(filtroTema)) {
			response.addFilter(new Filter("descTema", FilterType.LIKE, filtroTema));
		}
		
		response.addDefaultSort( new Sort(SortMode.ASCENDING, "descTema") );		
		return  response;
	}

}
