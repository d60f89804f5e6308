/*
 * Serves a page listing the candidates of one publication, chosen by the request parameter
 * idPublicacao. execute shows the page only when getPublicacao finds the publication and its
 * publico flag equals "S"; in that case it stores a "header" result for the view, and otherwise it
 * redirects to the InformacoesCandidatura stage. The "candidatos" AJAX handler fills the page's
 * grid with ConcursoPubcandidato rows plus joined descriptions, and it runs the same publico check
 * before filtering to that publication. Both paths share the publication that getPublicacao loads
 * once and keeps in a field.
 */
package pt.bratevex.alratro.entities.css.home;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.alratro.entities.stages.AbstractALRATROStage;
import pt.bratevex.alratro.model.data.css.ConcursoPubcandidato;
import pt.bratevex.alratro.model.data.css.ConcursoPublicacao;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
  name = "Lista de candidaturas",
  service = "cssnethomeservice"
)

@View(
  target = "cssnet/ListaCandidaturas.jsp"
)

@Callback
public class ListaCandidaturas
    extends
    AbstractALRATROStage {


	/**
	 * Read from the request; when null, getPublicacao returns null, so execute redirects and the
	 * grid comes back empty.
	 */
	@Parameter (scope = ParameterScope.GLOBAL_REQUEST)
	protected Long							  idPublicacao;

	/**
	 * Holds the result of getPublicacao; while it is null (no id, or no matching row) each call
	 * repeats the query.
	 */
	private ConcursoPublicacao publicacao;

	@Execute
	public void execute() throws DataSetException, ConfigurationException {

		// The second getPublicacao call reads the stored field and does not query again.
		if (getPublicacao()!=null && "S".equals(getPublicacao().getPublico())) {
			// getPeriodosCandidatura().getConcurso() follows the joins that getPublicacao adds to
			// its query.
			context.addStageResult("header", new ConcursoCalcField(context,false).getValue(getPublicacao().getPeriodosCandidatura().getConcurso(), null));
		} else {
			context.redirectTo(InformacoesCandidatura.class.getSimpleName());
		}


	}
	
	
	/**
	 * Called by AJAX separately from execute, so it repeats the id and publico check rather than
	 * relying on the redirect.
	 */
	@OnAJAX("candidatos")
	public IJSONResponse getListaCandidatos() {
		
		JSONResponseDataSetGrid<ConcursoPubcandidato> response = new JSONResponseDataSetGrid<ConcursoPubcandidato>((IDataSet) ConcursoPubcandidato.getDataSetInstance());
		response.setFields(ConcursoPubcandidato.Fields.values());
		response.addField(ConcursoPubcandidato.FK().tableSituacao().DESCSITUACAO(), JoinType.NORMAL);
		response.addField(ConcursoPubcandidato.FK().candidatos().id().CODELECTIVO(), JoinType.NORMAL);
		response.addField(ConcursoPubcandidato.FK().candidatos().id().CODECANDIDATO());
		response.addField(ConcursoPubcandidato.FK().candidatos().individuo().NAMECOMPLETO(), JoinType.NORMAL);
		response.addField(ConcursoPubcandidato.FK().tableRegCand().DESCREGCAND(), JoinType.NORMAL);
		response.addField(ConcursoPubcandidato.FK().tableAcesso().DESCACESSO(), JoinType.NORMAL);
		
		boolean publicacaoPublica = false;
		// A DataSetException while loading the publication counts as "not public", so the grid
		// returns no rows instead of an error.
		try {
			publicacaoPublica = getPublicacao() != null && "S".equals(getPublicacao().getPublico());
		} catch (DataSetException e) {
			publicacaoPublica = false;
		}

		if (idPublicacao!=null && publicacaoPublica) {
			response.addFilter(new Filter(ConcursoPubcandidato.FK().concursoPublicacao().ID(), FilterType.EQUALS, idPublicacao.toString()));
		} else {
			// "1=2" never holds, so the grid returns zero rows when the id is missing or the
			// publication is not public.
			response.addFilter(new Filter(FilterType.SQL, "1=2"));
		}
		
		// Rows sort by ordem ascending, then media descending, with the row ID ascending as a
		// final tie-break so equal rows keep a stable order.
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "ordem"));
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "media"));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, ConcursoPubcandidato.FK().ID()));
		
		return response;
	}


	public ConcursoPublicacao getPublicacao() throws DataSetException {

		if (publicacao == null && idPublicacao != null) {

			// Matches the publication by id and expects at most one row; the joins load the
			// period, its concurso and the publication type along with it.
			publicacao = ConcursoPublicacao.getDataSetInstance().query().equals("id", idPublicacao.toString())
				.addJoin(ConcursoPublicacao.FK().periodosCandidatura(), JoinType.NORMAL)
				.addJoin(ConcursoPublicacao.FK().tableTipoPubConcurso(), JoinType.NORMAL)
				.addJoin(ConcursoPublicacao.FK().periodosCandidatura().concurso(), JoinType.NORMAL)
				.singleValue();
		}
		return publicacao;
	}

}
