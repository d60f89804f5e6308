/*
 * Runs the candidatura wizard step with two grids of the candidate's records: accreditations
 * (Credenciacao) and other information (OutraInformacao). Both grids are limited to the individuo
 * of the current CandidaturaSession and have REST actions enabled. Combo box AJAX handlers fill
 * the forms: tipos de credenciação, graus filtered by the chosen tipoCredenciacao, and tipos de
 * outra informação. Record changes go through the grid responses' REST handling, and
 * wizardStepSubmit only fetches the session.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.controller.objects.RESTAction;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetComboBox;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.model.data.alratro.Credenciacao;
import pt.bratevex.alratro.model.data.alratro.OutraInformacao;
import pt.bratevex.alratro.model.data.alratro.TableGrauCredenciacao;
import pt.bratevex.alratro.model.data.alratro.TableTipoCredenciacao;
import pt.bratevex.alratro.model.data.alratro.TableTipoInformacao;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "Outras Informações", service = "candidaturaservice", id = "wizard_outras_informacoes")
@View(target = "cssnet/WizardOutrasInformacoes.jsp")
public class WizardOutrasInformacoes extends AbstractCandidaturaStep {

	/**
	 * Required field of outrasInformacoesForm, bound from the request.
	 */
	@Parameter(linkToForm = "outrasInformacoesForm", constraints = "required")
	public String descricaoOutraInformacao;

	@Parameter(linkToForm = "credenciacaoForm", constraints = "required")
	public String grauCredenciacao;

	/**
	 * Required in credenciacaoForm. Its value also filters the combo box in getGrausCredenciacao.
	 */
	@Parameter(linkToForm = "credenciacaoForm", constraints = "required")
	public String tipoCredenciacao;

	@Parameter(linkToForm = "outrasInformacoesForm", constraints = "required")
	public String tipoOutraInformacao;

	/**
	 * Grid of the candidate's accreditations, with grade and type details taken through joins.
	 */
	@OnAJAX("credenciacoes")
	public IJSONResponse getCredenciacoes(IDIFContext context) throws HibernateException, ALRATROException, ConfigurationException, NetpaUserPreferencesException, DataSetException {
		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);

		JSONResponseDataSetGrid<Credenciacao> response = new JSONResponseDataSetGrid<Credenciacao>(Credenciacao.getDataSetInstance());

		response.setHandleRESTActions(true, true, true, true);
		response.addFields(Credenciacao.Fields.values());
		response.addJoin(Credenciacao.FK().individuo(), JoinType.NORMAL);
		response.addJoin(Credenciacao.FK().individuo(), JoinType.NORMAL);
		// The joins to the grade and to the grade's type let the grid show the IDs and
		// descriptions added below.
		response.addJoin(Credenciacao.FK().tableGrauCredenciacao(), JoinType.NORMAL);
		response.addJoin(Credenciacao.FK().tableGrauCredenciacao().tableTipoCredenciacao(), JoinType.NORMAL);

		response.addField(Credenciacao.FK().tableGrauCredenciacao().ID());
		response.addField(Credenciacao.FK().tableGrauCredenciacao().DESCRICAO());
		response.addField(Credenciacao.FK().tableGrauCredenciacao().tableTipoCredenciacao().ID());
		response.addField(Credenciacao.FK().tableGrauCredenciacao().tableTipoCredenciacao().DESCRICAO());
		response.addField(Credenciacao.FK().individuo().IDINDIVIDUO());

		// Shows only the records of the session individuo, with the id compared as a string.
		response.addFilter(new Filter(Credenciacao.FK().individuo().IDINDIVIDUO(), FilterType.EQUALS, candidaturaSession.getCandidatoData().getIndividuo().getIdIndividuo().toString()));

		// On a POST, it overwrites the individuo key in the attribute map read from the request
		// body with the logged candidate's individuo id. It uses the stage's context field, not
		// the parameter.
		if (RESTAction.POST.equals(this.context.getRequest().getRestAction())) {
			Map<String, String> newRecordValues = response.getBeanAttributesFromJSONRequestBody(this.context);
			newRecordValues.put(Credenciacao.FK().individuo().IDINDIVIDUO(), candidato.getCandidato().getIndividuoId().toString());
		}

		// Rows are ordered by ascending id.
		response.sortBy("id", SortMode.ASCENDING);
		return response;
	}

	@OnAJAX("grausCredenciacao")
	public IJSONResponse getGrausCredenciacao(IDIFContext context) throws Exception {
		// When no type is chosen yet, it answers with an empty combo box and runs no query.
		if (tipoCredenciacao == null) {
			return new JSONResponseComboBox();
		}

		JSONResponseDataSetComboBox<TableGrauCredenciacao> response = new JSONResponseDataSetComboBox<TableGrauCredenciacao>(TableGrauCredenciacao.getDataSetInstance(), "descricao", true);
		response.setOrderByField("id");
		// Offers only the grades whose type ID equals the chosen tipoCredenciacao.
		response.addFilter(new Filter(TableGrauCredenciacao.FK().tableTipoCredenciacao().ID(), FilterType.EQUALS, tipoCredenciacao));

		return response;
	}

	/**
	 * Follows the same pattern as getCredenciacoes, for the OutraInformacao records joined to
	 * their type. No sort is set here.
	 */
	@OnAJAX("outrasInformacoes")
	public IJSONResponse getOutrasInformacoes(IDIFContext context) throws HibernateException, ALRATROException, ConfigurationException, NetpaUserPreferencesException, DataSetException {
		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		JSONResponseDataSetGrid<OutraInformacao> response = new JSONResponseDataSetGrid<OutraInformacao>(OutraInformacao.getDataSetInstance());

		response.setHandleRESTActions(true, true, true, true);
		response.addFields(OutraInformacao.Fields.values());
		response.addJoin(OutraInformacao.FK().tableTipoInformacao(), JoinType.NORMAL);

		response.addField(OutraInformacao.FK().tableTipoInformacao().ID());
		response.addField(OutraInformacao.FK().tableTipoInformacao().DESCRICAO());

		response.addFilter(new Filter(OutraInformacao.FK().individuo().IDINDIVIDUO(), FilterType.EQUALS, candidaturaSession.getCandidatoData().getIndividuo().getIdIndividuo().toString()));

		// On a POST, it ties the new record to the logged candidate in the same way as the
		// accreditation grid.
		if (RESTAction.POST.equals(this.context.getRequest().getRestAction())) {
			Map<String, String> newRecordValues = response.getBeanAttributesFromJSONRequestBody(this.context);
			newRecordValues.put(OutraInformacao.FK().individuo().IDINDIVIDUO(), candidato.getCandidato().getIndividuoId().toString());
		}

		return response;
	}

	public String getRegimeCandidatura() throws HibernateException, ALRATROException, ConfigurationException, DataSetException {
		return super.getRegimeCandidatura(this.alratro);
	}

	/**
	 * Builds a new list on each call: "S" and "N", labeled with the localized sim and nao
	 * messages.
	 */
	public List<Option<String>> getSimNao() {
		List<Option<String>> listasValoresSimNao = new ArrayList<Option<String>>();
		listasValoresSimNao.add(new Option("S", messages.get("sim")));
		listasValoresSimNao.add(new Option("N", messages.get("nao")));
		return listasValoresSimNao;
	}

	/**
	 * Lists every accreditation type, labeled by descricao and ordered by id, with no filter.
	 */
	@OnAJAX("tiposCredenciacao")
	public IJSONResponse getTiposCredenciacao(IDIFContext context) throws Exception {
		JSONResponseDataSetComboBox<TableTipoCredenciacao> response = new JSONResponseDataSetComboBox<TableTipoCredenciacao>(TableTipoCredenciacao.getDataSetInstance(), "descricao", true);
		response.setOrderByField("id");

		return response;
	}

	/**
	 * Lists every information type, ordered by id, for the tipoOutraInformacao combo box.
	 */
	@OnAJAX("tiposOutraInformacao")
	public IJSONResponse getTiposOutraInformacao(IDIFContext context) throws Exception {
		JSONResponseDataSetComboBox<TableTipoInformacao> response = new JSONResponseDataSetComboBox<TableTipoInformacao>(TableTipoInformacao.getDataSetInstance(), "descricao", true);
		response.setOrderByField("id");

		return response;
	}

	/**
	 * Passes currentStep to the parent, so the step index handed on is the one
	 * received.
	 */
	@Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
		return super.wizardStepEnter(context, currentStep);
	}

	/**
	 * Adds no validation or persistence. It fetches the session and returns null.
	 */
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws HibernateException, ALRATROException, ParameterException, ConfigurationException {

		CandidaturaBusiness.getCandidaturaSession(context, candidato);

		return null;
	}
}
