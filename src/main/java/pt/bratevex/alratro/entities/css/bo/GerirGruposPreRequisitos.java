/*
 * Serves a stage page that lists groups of prerequisites as a JSON grid over AJAX, and supplies
 * the academic-year options for its filter. Execute hands off to the inherited execute. The AJAX
 * handler then builds the grid query from the filter fields, the docente state and the juri course
 * list held by the superclass. Users who are not docentes are narrowed by the chosen year, while
 * docentes see only groups linked to their own juri assignments.
 */
package pt.bratevex.alratro.entities.css.bo;

import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.css.bo.calcfields.AccaoGerirGrupoPRCalc;
import pt.bratevex.alratro.model.data.css.TableGrupoPr;
import pt.bratevex.alratro.model.rules.ALRATRORules;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * <p>
 * Fase de gestao de grupos de pre-requisistos da perspetiva BO.
 * </p>
 */
@StageDefinition(name = "Avaliar grupos de pré-requisitos", service = "boservice")
@View(target = "cssnet/bo/gerir_grupos_pre_requisitos.jsp")
public class GerirGruposPreRequisitos extends AbstractGerirGruposPreRequisitos {

	@Execute
	public void Execute()
	throws HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException,
	DataSetException, ALRATROException,
	MissingContextException, RuleGroupException, ConfigurationException
	{
		// All stage work is done by the inherited execute; this method only carries the @Execute
		// marker.
		super.execute();
	}

	public List<Option<String>> getFiltroAnosLectivos()
	throws MissingContextException, DataSetException, RuleGroupException
	{
		// Turns the sorted academic-year result from the rules into option entries for the year
		// filter.
		return Option.mapToOptions(ALRATRORules.getInstance(alratro).getAnosLectivosSorted().getResult());
	}

	@OnAJAX("gruposPreRequisitos")
	public IJSONResponse getGruposPreRequisitos()
	throws HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException,
	ALRATROException, ConfigurationException
	{
		// The grid wraps the whole TableGrupoPr data set, and every restriction below is added to
		// it as a filter before it is returned.
		JSONResponseDataSetGrid<TableGrupoPr> response = new JSONResponseDataSetGrid<TableGrupoPr>(alratro.getCSS().getTableGrupoPrDataSet());

		// Joins through one-to-many links such as group courses, prerequisites and application
		// regimes can repeat a group, so rows are made distinct.
		response.setDistinctEntities(true);
		response.setHandleRESTActions(false, false, true, false, null);

		// Users who are not docentes are narrowed only by academic year, reached through the
		// regime's application periods.
		if (!this.getIsUserDocente())
		{
			response.addFilter(new Filter(TableGrupoPr.FK().assocGrupoRegCands().tableRegCand().periodosCandidaturas().tableLectivo().CODELECTIVO(), FilterType.EQUALS, this.filtroAnoLectivo));
		}

		// Each row gets an action column built from the current filter values, so the actions
		// carry the same course, institution, regime and year.
		response.addCalculatedField("accoesCalc", new AccaoGerirGrupoPRCalc(messages, this.filtroCurso, this.filtroInstituicao, this.filtroRegCandidatura, this.filtroAnoLectivo));
		// The action column is for display only and is left out of exports.
		response.getFieldsToExcludeFromExport().add("accoesCalc");

		if (getIsUserDocente())
		{
			// Docentes reach the year through their juri assignments instead, and the next filter
			// binds those same assignments to the logged-in employee code.
			response.addFilter(new Filter(TableGrupoPr.FK().assocGrupoRegCands().tableRegCand().jurisCursoses().tableLectivo().CODELECTIVO(), FilterType.EQUALS, this.filtroAnoLectivo));
			response.addFilter(new Filter(TableGrupoPr.FK().assocGrupoRegCands().tableRegCand().jurisCursoses().funcionarios().CODEFUNCIONARIO(), FilterType.EQUALS, docente.getDocente().getCodeFuncionario().toString()));
			// Keeps a juri assignment when today lies within its own start and end dates. When it
			// has no start date, it is kept if at least one CONFIG_CSS row has today inside its
			// juri window.
			response.addFilter(new Filter(FilterType.SQL, "(({alias}.DT_INICIO IS NOT NULL AND TRUNC(SYSDATE) BETWEEN {alias}.DT_INICIO AND {alias}.DT_FIM) OR\n"
						+ "({alias}.DT_INICIO IS NULL AND \n"
						+ "0 < (SELECT COUNT(*) FROM CONFIG_CSS CFG WHERE TRUNC(SYSDATE) BETWEEN CFG.DT_INI_JURI AND CFG.DT_FIN_JURI)))", TableGrupoPr.FK().assocGrupoRegCands().tableRegCand().jurisCursoses()));
			// Limits the results to courses in the juri list held by the superclass.
			response.addFilter(new Filter(TableGrupoPr.FK().assocGrupoCursos().cursoCand().CODECURSO(), FilterType.IN, this.cursosJuri));
		}

		// Each optional filter applies only when it is set, so a null value leaves that dimension
		// unrestricted.
		if (this.filtroCurso != null)
			response.addFilter(new Filter(TableGrupoPr.FK().assocGrupoCursos().cursoCand().CODECURSO(), FilterType.EQUALS, this.filtroCurso.toString()));

		if (this.filtroInstituicao != null)
			response.addFilter(new Filter(TableGrupoPr.FK().assocGrupoCursos().cursoCand().cursoInstituics().id().CODEINSTITUIC(), FilterType.EQUALS, this.filtroInstituicao.toString()));

		if (this.filtroRegCandidatura != null)
			response.addFilter(new Filter(TableGrupoPr.FK().assocGrupoRegCands().tableRegCand().CODEREGCAND(), FilterType.EQUALS, this.filtroRegCandidatura.toString()));

		// Only groups with a prerequisite flagged PERMITENOTA "S" and an active course link are
		// listed.
		response.addFilter(new Filter(TableGrupoPr.FK().assocPreReqGrupos().tablePreRequisitos().PERMITENOTA(), FilterType.EQUALS, "S"));

		response.addFilter(new Filter(TableGrupoPr.FK().assocGrupoCursos().ACTIVO(), FilterType.EQUALS, "S"));

		// Rows come sorted by group description when no other sort is requested.
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "descGrupoPr"));

		return response;
	}
}
