/*
 * Backs a home page whose "filtros" form holds session-scoped filters for lectivo year,
 * candidature regime, course type, institution and course. The execute stage checks the user's
 * role and fills a missing year and regime, either from the docente's JurisCursos rows or from the
 * current-year rule. The getters and AJAX handlers build option lists from those filters. For a
 * docente, each list is narrowed to his jurisdictions in filtroAnoLectivo, so the lists depend on
 * the year that execute sets.
 */
package pt.bratevex.alratro.entities.css.bo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.alratro.InjectDocente;
import pt.bratevex.dif.dem.annotations.alratro.InjectFuncionario;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.JurisCursos;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.rules.CSERules;
import pt.bratevex.alratro.model.rules.ALRATRORules;
import pt.bratevex.alratro.users.DocenteUser;
import pt.bratevex.alratro.users.FuncionarioUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferences;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

public class AbstractBOHome
{
	@Context
	protected IDIFContext		context;
	@InjectDocente
	protected DocenteUser		docente;

	//filtros definidos na pagina
	@Parameter(linkToForm = "filtros", constraints = "required", scope = ParameterScope.SESSION)
	protected String			filtroAnoLectivo;

	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected Long				filtroCursoHome						= null;				//curso seleccionado
	@Parameter(linkToForm = "filtros", constraints = "required", scope = ParameterScope.SESSION)
	protected Long				filtroRegCandidatura;

	/**
	 * Starts as "C", one of the two codes offered by getTiposDeCurso; execute puts "C" back if the
	 * value is null.
	 */
	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected String			filtroTipoCursoHome					= "C";
	@Parameter(linkToForm = "filtros", scope = ParameterScope.SESSION)
	protected Long				filtroInstituicaoHome				= null;
	@InjectFuncionario
	protected FuncionarioUser	funcionario;

	/**
	 * Filled on the first call to getCSERules and reused for the life of this instance.
	 */
	CSERules					cseRules							= null;
	@InjectMessages
	Map<String, String>			messages;
	@InjectALRATRO
	ISIGESInstance				alratro;

	
	@Execute
	protected void execute()
		throws IdentityManagerException, MissingContextException, DataSetException,
		RuleGroupException, HibernateException, NetpaUserPreferencesException, InternalFrameworkException,
		ALRATROException, ConfigurationException
	{
		if (context.getSession().isLogged())
		{
			if (!NetpaUserPreferences.getUserPreferences(context).isDocente()
				&& !NetpaUserPreferences.getUserPreferences(context).isFuncionario())
			{
				// The redirect is requested but the method does not return here, so the defaulting
				// below still runs in this call.
				context.redirectTo("difhomestage");
			}

			// One query object serves both defaults, so filters added while picking the year are
			// still on it when the regime is picked.
			Query<JurisCursos> query;
			query = alratro.getCSS().getJurisCursosDataSet().query();

			// Default filters: for a docente, take the most recent year / first regime of his jurisdictions
			if (filtroAnoLectivo == null)
			{
				if(getIsUserDocente())
				{
					query.addFilter(new Filter(JurisCursos.FK().funcionarios().CODEFUNCIONARIO(), FilterType.EQUALS, docente.getDocente().getCodeFuncionario().toString()));
					// The sort is descending, so index 0 holds the highest year code in which the
					// docente has a jurisdiction.
					query.sortBy(JurisCursos.FK().tableLectivo().CODELECTIVO(), SortMode.DESCENDING);
					// With no jurisdiction rows, the year stays null and the current-year rule
					// below supplies it.
					if(query.asList().size() > 0)
						filtroAnoLectivo = query.asList().get(0).getTableLectivo().getCodeLectivo();
				}
			}

			if (filtroAnoLectivo == null)
			{
				// Covers funcionarios and docentes without jurisdictions; the rule result is cast
				// to TableLectivo.
				filtroAnoLectivo = ((TableLectivo) getCSERules().getAnoLectivoActual().getResult()).getCodeLectivo();
			}

			if (filtroRegCandidatura == null)
			{
				// For a docente, the query now also requires the chosen year, so the regime comes
				// from one of his jurisdictions in that year. For other users the query has no
				// filter or sort, and the first JurisCursos row returned supplies the regime.
				if(getIsUserDocente()) 
				{
					query.addFilter(new Filter(JurisCursos.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroAnoLectivo));
					query.addFilter(new Filter(JurisCursos.FK().funcionarios().CODEFUNCIONARIO(), FilterType.EQUALS, docente.getDocente().getCodeFuncionario().toString()));
				}
				// If no row matches, filtroRegCandidatura stays null.
				if(query.asList().size() > 0)
					filtroRegCandidatura = query.asList().get(0).getTableRegCand().getCodeRegCand();
				
			}

			if (filtroTipoCursoHome == null)
			{
				filtroTipoCursoHome = "C";
			}

		}
	}

	/**
	 * Builds the CSE rule group for this alratro instance on the first call and returns the cached
	 * object afterwards.
	 */
	public CSERules getCSERules()
		throws MissingContextException, RuleGroupException
	{
		if (cseRules == null)
		{
			cseRules = CSERules.getInstance(alratro);
		}
		return cseRules;
	}

	public List<Option<String>> getFiltroAnosLectivos()
		throws MissingContextException, DataSetException, RuleGroupException
	{

		return Option.mapToOptions((Map) ALRATRORules.getInstance(alratro).getAnosLectivosSorted().getResult());

	}

	/**
	 * Answers the "cursos" AJAX request with a combo box over CursoCand labelled by nameCurso; the
	 * filters below are attached to the response rather than run here.
	 */
	@OnAJAX("cursos")
	public IJSONResponse getFiltroCursos()
		throws HibernateException, IdentityManagerException, NetpaUserPreferencesException,
		InternalFrameworkException, ALRATROException, ConfigurationException
	{

		JSONResponseDataSetComboBox<CursoCand> result = new JSONResponseDataSetComboBox<CursoCand>(alratro.getCSS()
																										.getCursoCandDataSet(),
																									"nameCurso",
																									true);

		result.addFilter(new Filter("publico", FilterType.EQUALS, "S"));

		if (filtroInstituicaoHome != null)
		{
			result.addFilter(new Filter(CursoCand.FK().cursoInstituics().tableInstituic().CODEINSTITUIC(),
										FilterType.EQUALS, filtroInstituicaoHome.toString()));
		}
		// A docente sees only public courses with a jurisdiction for his functionary code in
		// filtroAnoLectivo. Other users see the public courses of the selected institution, or all
		// public courses when filtroInstituicaoHome is null.
		if(getIsUserDocente()) 
		{
			result.addFilter(new Filter(CursoCand.FK().cursoInstituics().jurisCursoses().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroAnoLectivo));
			result.addFilter(new Filter(CursoCand.FK().cursoInstituics().jurisCursoses().funcionarios().CODEFUNCIONARIO(), FilterType.EQUALS, docente.getDocente().getCodeFuncionario().toString()));
		}
		return result;

	}

	public List<Option<String>> getFiltroInstituicoes()
		throws DataSetException
	{

		Query<TableInstituic> query = alratro.getALRATRO().getTableInstituicDataSet().query();

		// The LinkedHashMap keeps the query's row order for the options; a repeated code keeps its
		// first position and its last description.
		Map<String, String> map = new LinkedHashMap<String, String>();

		for (TableInstituic instituic : query.asList())
		{
			map.put(instituic.getCodeInstituic().toString(), instituic.getDescInstituic());
		}
		// Wrapping the map in a successful RuleResult and reading it back gives the same path as
		// the rule-based year list.
		return Option.mapToOptions((Map) new RuleResult(true, map).getResult());

	}

	@OnAJAX("RegimesCandidatura")
	public IJSONResponse getFiltroRegimesCandidatura()
		throws DataSetException, HibernateException, IdentityManagerException, NetpaUserPreferencesException,
		InternalFrameworkException, ALRATROException, ConfigurationException
	{

		JSONResponseComboBox result = new JSONResponseComboBox();

		Query<TableRegCand> query = alratro.getCSS().getTableRegCandDataSet().query();

		query.equals("publico", "S");
		query.equals("activo", "S");
		// This is the same jurisdiction restriction as for courses: the regime must appear in a
		// JurisCursos row for this docente in the chosen year.
		if(getIsUserDocente()) 
		{
			query.addFilter(new Filter(TableRegCand.FK().jurisCursoses().tableLectivo().CODELECTIVO(), FilterType.EQUALS, filtroAnoLectivo));
			query.addFilter(new Filter(TableRegCand.FK().jurisCursoses().funcionarios().CODEFUNCIONARIO(), FilterType.EQUALS, docente.getDocente().getCodeFuncionario().toString()));
		}
		// Sorting here and then filling the LinkedHashMap gives a combo list in ascending
		// codeRegCand order.
		query.sortBy("codeRegCand");

		Map<String, String> map = new LinkedHashMap<String, String>();

		for (TableRegCand regCand : query.asList())
		{
			map.put(regCand.getCodeRegCand()
							.toString(), regCand.getDescRegCand());
		}
		result.setRecords(map);
		return result;

	}

	public Boolean getIsUserDocente()
		throws IdentityManagerException, NetpaUserPreferencesException, ConfigurationException
	{
		// Preferences are read from the context on every call, so execute and each AJAX handler
		// re-check the user's role.
		return NetpaUserPreferences.getUserPreferences(context).isDocente();
	}

	public List<Option<String>> getTiposDeCurso()
	{

		List<Option<String>> options = new ArrayList<Option<String>>();

		// Labels come from the injected messages map, keyed by the code itself; Map.get returns
		// null for a missing key.
		options.add(new Option<String>("C", messages.get("C")));
		options.add(new Option<String>("CI", messages.get("CI")));

		return options;

	}
}
