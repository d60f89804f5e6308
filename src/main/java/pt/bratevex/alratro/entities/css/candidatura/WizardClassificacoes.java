/*
 * Wizard step that shows the candidate's grades in a grid loaded over AJAX. getClassificacoes
 * limits the NotasCand rows to the current candidate's year and code. It also keeps only grade
 * types that are public and not hidden from candidates, and adds a translated description and a
 * read-only flag per row. Entering the step defers to the base class, and submitting does nothing
 * and returns null.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseDataSetGrid;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.ALRATROTranslationCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.Decode;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.model.data.css.NotasCand;
import pt.bratevex.alratro.model.data.css.TableNotas;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(id = "wizard_classificacoes", name = "Lançamento de Classificações (Condicional)", service = "candidaturaservice")
@View(target = "cssnet/WizardClassificacoes.jsp")
public class WizardClassificacoes extends AbstractCandidaturaStep {


	@OnAJAX("classificacoes")
	public IJSONResponse getClassificacoes(IDIFContext context) throws HibernateException, ALRATROException, ConfigurationException {
		// The candidate session is built from the context and the inherited candidato field. It
		// supplies the year and candidate codes used in the filters below.
		CandidaturaSession candidatura = CandidaturaBusiness.getCandidaturaSession(context, this.candidato);
		String[] fields = {NotasCand.PROP().ID(), NotasCand.FK().id().CODELECTIVO(), NotasCand.PROP().NUMBERNOTA(), NotasCand.FK().tableNotas().DESCNOTA(), NotasCand.PROP().DATEPROVA(), NotasCand.FK().tableNotas().PROVAING()};
		JSONResponseDataSetGrid<NotasCand> response = new JSONResponseDataSetGrid<NotasCand>(alratro.getCSS().getNotasCandDataSet(), fields);
		
		//Não há inserção e edição
		response.setHandleRESTActions(false, false, true,false,null);

		// The translated description is computed per row from the TableNotas dataset, matched
		// through the grade's codeNota and descNota.
		response.addCalculatedField("descNotaTranslation", new ALRATROTranslationCalcField<TableNotas>(context, 
				alratro, 
				alratro.getCSS().getTableNotasDataSet(), 
				TableNotas.class, 
				"codeNota", "descNota", 
				NotasCand.FK().tableNotas().CODENOTA(), 
				NotasCand.FK().tableNotas().DESCNOTA()));
		
		response.addFilter(new Filter(NotasCand.FK().id().CODELECTIVO(), FilterType.EQUALS, candidatura.getCandidatoData().getId().getCodeLectivo()));
		response.addFilter(new Filter(NotasCand.FK().id().CODECANDIDATO(), FilterType.EQUALS, candidatura.getCandidatoData().getId().getCodeCandidato().toString()));
		// A row reaches the grid only if its grade type has CODEPUBLICO "S" and DISPCANDIDATO
		// other than "N".
		response.addFilter(new Filter(NotasCand.FK().tableNotas().CODEPUBLICO(), FilterType.EQUALS, "S"));
		response.addFilter(new Filter(NotasCand.FK().tableNotas().DISPCANDIDATO(), FilterType.NOT_EQUALS, "N"));
		
		
		// Decode reads the list as value and result pairs: S gives false, L gives true, N gives
		// true. A row with dispCandidato "L" is therefore read-only. N rows are already filtered
		// out, so the N pair never matches here.
		response.addCalculatedField("readonlyCalc", new Decode("tableNotas.dispCandidato", "S,false,L,true,N,true"));
		
		return response;
	}
	
	/**
	 * Public no-argument form of the inherited lookup, bound to this stage's alratro instance.
	 */
	public String getRegimeCandidatura() throws HibernateException, ALRATROException, ConfigurationException, DataSetException {
		return super.getRegimeCandidatura(alratro);
	}


	@Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
		return super.wizardStepEnter(context, currentStep);
	}


	/**
	 * Submitting this step saves nothing and always returns null.
	 */
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws HibernateException, ALRATROException {
		return null;
	}
	
	

}
