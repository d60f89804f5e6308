/*
 * Declares a stage that shows a JSP and answers the "protocols" AJAX call with a grid of
 * ProtocolosIndividuo rows. The grid joins each row's protocol and individual, adds three
 * calculated columns and sorts by academic year, priority and candidate code.
 */
package pt.bratevex.alratro.entities.css.protocoloWorkflow;

import org.hibernate.HibernateException;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.model.ParameterBean;
import pt.bratevex.dif.dem.annotations.parameter.AddDocumentToRepository;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Sort;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.ConcatenateFields;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.NVL;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.entities.model.AnoLectivoCalcField;
import pt.bratevex.alratro.model.data.alratro.ProtocolosIndividuo;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name = "ListaProtocolosIndividuo", service = "candidaturaservice")
@View(target = "cssnet/protocoloWorkflow/ListaProtocolosIndividuo.jsp")
@Callback
public class ListaProtocolosIndividuo {
	
	@Parameter
	@AddDocumentToRepository
	protected DocumentRepositoryEntry document;

	@ParameterBean(linkToForm = "protocolsForm")
	protected ProtocolosIndividuo protocolosIndividuo;

	@OnAJAX("protocols")
	public IJSONResponse getProtocolos() throws HibernateException, ALRATROException, ConfigurationException, NetpaUserPreferencesException {
		// The grid reads from the ProtocolosIndividuo data set and takes every field it declares,
		// plus the foreign-key columns added below.
		JSONResponseDataSetGrid<ProtocolosIndividuo> response = new JSONResponseDataSetGrid<ProtocolosIndividuo>(ProtocolosIndividuo.getDataSetInstance());
		
		response.setHandleRESTActions(true, false, false, true);
		response.setFields(ProtocolosIndividuo.Fields.values());
		// The protocol ID is joined with a left outer join, so a row with no linked protocol, such
		// as one that holds only a new-protocol description, still shows in the grid.
		response.addField(ProtocolosIndividuo.FK().protocolo().ID(), JoinType.LEFT_OUTER_JOIN);
		response.addField(ProtocolosIndividuo.FK().protocolo().DESCRICAO());
		response.addField(ProtocolosIndividuo.FK().individuo().IDINDIVIDUO());
		response.addField(ProtocolosIndividuo.FK().individuo().NOME());
		
		// The description column is built by NVL from the joined protocol description, the
		// descNovoProtocolo field and an empty string. This lets a row that names a new protocol
		// in free text still show a description.
		response.addCalculatedField("protocoloDesc", new NVL(ProtocolosIndividuo.FK().protocolo().DESCRICAO(), "descNovoProtocolo", ""));
		// Course and student codes are joined with a colon, so course 12 and student 345 show as
		// "12:345".
		response.addCalculatedField("aluno", new ConcatenateFields("codeCurso,codeAluno", ":"));
		response.addCalculatedField("anoLetivo", new AnoLectivoCalcField(ProtocolosIndividuo.FK().tableLectivo().CODELECTIVO()));
		
		// The year column is calculated, so it is sorted by its label. A mandatory sort on the raw
		// year code is also added, and default sorts follow on priority and candidate code.
		response.addDefaultSort(new Sort(SortMode.DESCENDING, "anoLetivo"));
		response.addMandatorySort(new Sort(SortMode.DESCENDING, ProtocolosIndividuo.FK().tableLectivo().CODELECTIVO()));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "prioridade"));
		response.addDefaultSort(new Sort(SortMode.ASCENDING, "codeCandidato"));
		
		return response;
	}

}
