/*
 * Drives the academic-background step of an application wizard. On entry it copies the applicant's
 * stored values from the CandidaturaSession into the form parameters; on submit it validates them
 * and writes them back. AJAX handlers fill the combo boxes in a chain: the chosen previous
 * institution narrows the courses offered, and that institution's type decides whether a course is
 * required. A second group of fields (recandidatura, candidaturaM23, nrCandEnsinoSup, the freq*
 * flags, temENEM, numeroCPF) is loaded and saved only when getPercursoAcademicoOutrasActive
 * returns true for the applicant's regime.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.FormConfigurable;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.parameter.Rule;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmitValidationLogic;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.interfaces.ICustomFormDefinition;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorList;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.ajax.IJSONResponse;
import pt.bratevex.dif.presentation.views.jsp.objects.ajax.JSONResponseHibernateDataSetComboBoxALRATROTranslation;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.model.data.cse.TableGrausCurso;
import pt.bratevex.alratro.model.data.alratro.TableCursosProv;
import pt.bratevex.alratro.model.data.alratro.TableInstProv;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(
    id = "wizard_percurso_academico",
    name = "Percurso Academico",
    service="candidaturaservice"
)
@View(target = "cssnet/WizardPercursoAcademico.jsp")
public class WizardPercursoAcademico extends AbstractCandidaturaStep {

    /**
     * Kept as a String so the framework's numeric and min=1900 constraints check the text;
     * wizardStepSubmit later parses it with new Integer to compare it with the current year.
     */
    @Parameter(constraints="numeric,min=1900,maxsize=7", linkToForm="wizCandidaturasOnline")
    @FormConfigurable
    protected String anoConclusao;

    /**
     * Declares nrCandEnsinoSup and cdInstProvM23 as dependent on this field with the value S.
     */
    @Rule(ruleId="dependent", parameters="nrCandEnsinoSup,cdInstProvM23", value="S:Sim")
    @Parameter(linkToForm="wizCandidaturasOnline")
    @FormConfigurable
    protected String candidaturaM23;

    @Parameter(constraints="required", linkToForm="wizCandidaturasOnline")
    @FormConfigurable
    protected Long cdInstProvM23;

    @Parameter(constraints="required", linkToForm="wizCandidaturasOnline")
    @FormConfigurable
    protected Long cdInstituicaoHabAnt;

    @Parameter(constraints="numeric,maxsize=20", linkToForm="wizCandidaturasOnline")
    @FormConfigurable
    protected String classificacaoFinal;

    @Parameter(linkToForm="wizCandidaturasOnline")
    @FormConfigurable
    protected Long cursoProveniencia;

    @Parameter(constraints="required", linkToForm="wizCandidaturasOnline")
    @FormConfigurable
    protected String freqCursosLivres;

    @Parameter(constraints="required", linkToForm="wizCandidaturasOnline")
    @FormConfigurable
    protected String freqProcessosRVCC;

    @Parameter(constraints="required", linkToForm="wizCandidaturasOnline")
    @FormConfigurable
    protected String freqRegimeLivreCursosUC;

    @Parameter(linkToForm="wizCandidaturasOnline")
    @FormConfigurable
    protected Long grauCursoProveniencia;

    @Parameter(linkToForm="wizCandidaturasOnline", constraints="min=1")
    @FormConfigurable
    protected Long nrCandEnsinoSup;

    @Parameter(linkToForm="wizCandidaturasOnline", constraints="required")
    @FormConfigurable
    protected Long numeroCPF;

    /**
     * Holds the inverse of the value stored in the session. wizardStepEnter turns a stored N into
     * S and anything else into N, and wizardStepSubmit flips it back. Any framework error on it is
     * discarded in validatewizCandidaturasOnline.
     */
    @Rule(ruleId="dependent", parameters="candidaturaM23", value="N:Não")
    @Parameter(constraints="required", linkToForm="wizCandidaturasOnline")
    @FormConfigurable
    protected String recandidatura;

    @Parameter(linkToForm="wizCandidaturasOnline")
    @Rule(ruleId="dependent", parameters="numeroCPF", value="S:Sim")
    @FormConfigurable
    protected String temENEM;

    /**
     * Unlike the other parameters, this one has session scope. Its value 2 is the case that makes
     * cursoProveniencia required in wizardStepSubmit when the custom form marks that field as
     * required.
     */
    @Rule(ruleId="dependent", parameters="grauCursoProveniencia,cursoProveniencia", value="2")
    @Parameter(linkToForm="wizCandidaturasOnline", scope=ParameterScope.SESSION)
    protected Long tipoInstituicaoHabAnt;

    /**
     * Builds the course combo. The list is restricted to public courses and, once known, to
     * courses linked to the selected previous institution and of the selected degree.
     */
    @OnAJAX("cursosproveniencia")
    public IJSONResponse getCursosProveniencia(IDIFContext context) {
    	JSONResponseHibernateDataSetComboBoxALRATROTranslation<TableCursosProv> response = new JSONResponseHibernateDataSetComboBoxALRATROTranslation<TableCursosProv>(alratro.getSession().getSessionFactory(), (IDataSet<TableCursosProv>)alratro.getALRATRO().getTableCursosProvDataSet(), TableCursosProv.class, "codeCurso", "descCurso",context.getSession().getLanguage());
    	response.addFilter(new Filter("publico", FilterType.EQUALS, "S"));
    	if (cdInstituicaoHabAnt!=null) {
    		response.addFilter(new Filter(TableCursosProv.FK().assocCursoInstProvs().id().CODEINSTITUICAO(), FilterType.EQUALS, cdInstituicaoHabAnt.toString()));
    	}

		// When the degree was not bound to the field, for example on an AJAX call, it is read from
		// the original HTTP request. This relies on an "originalRequest" attribute holding an
		// HttpServletRequest.
		if (grauCursoProveniencia == null) {
			Object grauOriginalValue = ((HttpServletRequest) context.getRequest().getAttribute("originalRequest")).getParameter("grauCursoProveniencia");
			// The client can send the literal text "undefined" or a blank value when nothing is
			// selected, so both are treated as absent. Any other non-numeric text makes
			// Long.valueOf throw NumberFormatException.
			if (grauOriginalValue != null && !"undefined".equalsIgnoreCase(grauOriginalValue.toString())
					&& (StringUtils.isNotBlank(grauOriginalValue.toString()))) {
				// The parsed value is stored in the field, so it stays set for the rest of this
				// instance's use, not only for this filter.
				grauCursoProveniencia = Long.valueOf(grauOriginalValue.toString());
			}
    	}

        if (grauCursoProveniencia!=null)
        	response.addFilter(new Filter(TableCursosProv.FK().tableGrausCurso().CODEGRAU(), FilterType.EQUALS, grauCursoProveniencia.toString()));
		response.setOrderByField("descCurso");
		return response;
	}

    /**
     * Lists public previous institutions. Types 0 and 1 always appear; type 2 appears only if its
     * code is present in assoc_curso_inst_prov. This keeps the course combo filtered by that
     * association from being empty for a listed type 2 institution.
     */
    @OnAJAX("instHabAnterior")
    public IJSONResponse getInstHabAnt(IDIFContext context) {
        JSONResponseHibernateDataSetComboBoxALRATROTranslation<TableInstProv> response = new JSONResponseHibernateDataSetComboBoxALRATROTranslation<TableInstProv>(alratro.getSession().getSessionFactory(), (IDataSet<TableInstProv>)alratro.getALRATRO().getTableInstProvDataSet(), TableInstProv.class, "codeInstituicao", "descInstituicao",context.getSession().getLanguage());
        response.addFilter(new Filter("codePublico", FilterType.EQUALS, "S"));
        response.addFilter(new Filter(FilterType.SQL, "( tipo in (0,1) or (tipo = 2 and cd_instituicao in (select cd_instituicao from assoc_curso_inst_prov)) )"));
		response.setOrderByField("descInstituicao");
		return response;
	}

    /**
     * The M23 institution combo differs from the previous-institution combo: it offers only public
     * institutions of type 2, with no association check.
     */
    @OnAJAX("instProveniM23")
    public IJSONResponse getInstProvM23(IDIFContext context) {
        JSONResponseHibernateDataSetComboBoxALRATROTranslation<TableInstProv> response = new JSONResponseHibernateDataSetComboBoxALRATROTranslation<TableInstProv>(alratro.getSession().getSessionFactory(), alratro.getALRATRO().getTableInstProvDataSet(), TableInstProv.class, "codeInstituicao", "descInstituicao",context.getSession().getLanguage());
        Filter filter = new Filter("codePublico", FilterType.EQUALS, "S");
        response.addFilter(filter);

        Filter filter2 = new Filter("tipo", FilterType.EQUALS, "2");
        response.addFilter(filter2);
		response.setOrderByField("descInstituicao");
		return response;
    }

    public Long getNrCandEnsinoSup() {
		return nrCandEnsinoSup;
	}

    public void setNrCandEnsinoSup(Long nrCandEnsinoSup) {
		this.nrCandEnsinoSup = nrCandEnsinoSup;
	}

	/**
	 * Asks the applicant's CandidaturaSession whether the extra academic-background fields apply
	 * to its regime. Both step methods use this to decide whether to load or save those fields.
	 */
	public Boolean getPercursoAcademicoOutrasActive() throws HibernateException, ALRATROException, ConfigurationException {
		return CandidaturaBusiness.getCandidaturaSession(context, candidato).isPercursoAcademicoActiveForRegime();
	}

    public String getRegimeCandidatura() throws HibernateException, ALRATROException, ConfigurationException, DataSetException {
        return super.getRegimeCandidatura(alratro);
    }

    /**
     * Builds a new two-entry list on each call, S then N, with labels taken from the localized
     * messages.
     */
    public List<Option<String>> getSimNao() {
        List<Option<String>> listasValoresSimNao = new ArrayList<Option<String>>();
        listasValoresSimNao.add(new Option<String>("S", messages.get("sim")));
        listasValoresSimNao.add(new Option<String>("N", messages.get("nao")));
        return listasValoresSimNao;
    }

    /**
     * Looks up the type of the selected previous institution for the client. It returns null when
     * no institution is chosen. It depends on singleValue finding one row for the code;
     * wizardStepEnter repeats the same query.
     */
    @OnAJAX("tipoinstituicaohabant")
    public Long getTipoInstituicaoHabAnt() throws DataSetException {
    	if (cdInstituicaoHabAnt==null)
    		return null;
    	
    	Query<TableInstProv> query = alratro.getALRATRO().getTableInstProvDataSet().query();
    	query.addFilter(new Filter("codeInstituicao", FilterType.EQUALS, cdInstituicaoHabAnt.toString()));
    	return query.singleValue().getTipo();
    }

	/**
	 * Offers only active degrees from the CSE degree dataset. The chosen code then filters
	 * getCursosProveniencia.
	 */
	@OnAJAX("grauscursosproveniencia")
	public IJSONResponse getTiposCurso(IDIFContext context) throws HibernateException {
		JSONResponseHibernateDataSetComboBoxALRATROTranslation<TableGrausCurso> response = new JSONResponseHibernateDataSetComboBoxALRATROTranslation<TableGrausCurso>(alratro.getSession().getSessionFactory(), alratro.getCSE().getTableGrausCursoDataSet(), TableGrausCurso.class, "codeGrau", "descGrau",context.getSession().getLanguage());
		response.addFilter(new Filter("codeActivo", FilterType.EQUALS, "S"));
		return response;
	}

    /**
     * Runs on submit of wizCandidaturasOnline. It removes every error recorded for recandidatura,
     * so that field's required constraint never blocks the form.
     */
    @OnSubmitValidationLogic("wizCandidaturasOnline")
    public void validatewizCandidaturasOnline() {

        ParameterErrorList erros = errors.getErrorsForParameter("recandidatura");
        if (erros != null && !erros.getErrorList().isEmpty()) {
            errors.discardErrors("recandidatura");
        }
    }

    /**
     * Prefills only when there are no pending errors. After a failed submit, the values the user
     * entered are kept instead of being overwritten from the session.
     */
    @Override
    protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
        if (!errors.hasErrors()) {
            CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);

            // The institution type is derived here as well as by the AJAX handler, so the type-2
            // check on submit works even if the user never changes the institution.
            cdInstituicaoHabAnt = candidaturaSession.getCdInstituicaoHabAnt();
            if (cdInstituicaoHabAnt!=null) {
            	Query<TableInstProv> query = alratro.getALRATRO().getTableInstProvDataSet().query();
            	query.addFilter(new Filter("codeInstituicao", FilterType.EQUALS, cdInstituicaoHabAnt.toString()));
            	tipoInstituicaoHabAnt = query.singleValue().getTipo();
            }
            grauCursoProveniencia = candidaturaSession.getGrauCursoProveniencia();
            cursoProveniencia = candidaturaSession.getCursoProveniencia();
            anoConclusao = candidaturaSession.getAnoConclusao();
            classificacaoFinal = candidaturaSession.getClassificacaoFinal();
            cdInstProvM23 = candidaturaSession.getInstituicaoProvenienciaM23();

            if (getPercursoAcademicoOutrasActive()) {
                // Inverts the stored flag for display. Example: a stored N shows as S; a stored S
                // or null shows as N.
                if("N".equals(candidaturaSession.getRecandidatura())) {
                    recandidatura = "S";
                } else {
                    recandidatura = "N";
                }

                candidaturaM23 = candidaturaSession.getCandidaturaM23();
                nrCandEnsinoSup = candidaturaSession.getNumberCandEnsSupM23();
                freqRegimeLivreCursosUC = candidaturaSession.getFreqRegimeLivreCursosUC();
                freqCursosLivres = candidaturaSession.getFreqCursosLivres();
                freqProcessosRVCC = candidaturaSession.getFreqProcessosRVCC();
                temENEM = candidaturaSession.getTemEnem();
                numeroCPF = candidaturaSession.getNcpf();
            }
        }
        return super.wizardStepEnter(context, currentStep+1);
    }

    /**
     * Validates and saves the form. Validation problems are added to errors, but wizardStepSubmit
     * still returns null and still writes the other fields to the session.
     */
    protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws HibernateException, ALRATROException, ParameterException, ConfigurationException {
        CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);

        // Uses the regime-specific form definition: whether cursoProveniencia is required depends
        // on the applicant's regime code, not only on its annotations.
        ICustomFormDefinition customFormDefinition =
		super.getCustomFormDefinition(context, "wizard_percurso_academico", "wizCandidaturasOnline",  candidaturaSession.getRegimeCandidatura().getCodeRegCand().toString());

        // The comparison unboxes the Long, so it tests the numeric value 2 and not object
        // identity.
        if (tipoInstituicaoHabAnt!=null && tipoInstituicaoHabAnt==2L) {
            if (customFormDefinition.isFieldRequired("cursoProveniencia") && cursoProveniencia==null) {
            try {
                errors.addParameterError("cursoProveniencia", new ParameterError(messages.get(
                        "cursoEmFalta"), ParameterErrorType.OTHER));
            } catch (ParameterException e) {
            }
            }
        }

        // Rejects a completion year later than the current calendar year and then leaves the
        // session's value unchanged. Example: if the current year is Y, Y+1 adds
        // anoConclusaoSuperior, while Y is saved.
        if (anoConclusao != null && new Integer(anoConclusao).intValue() > Calendar.getInstance().get(Calendar.YEAR)) {
            ParameterError parameterError = new ParameterError(
                    messages.get("anoConclusaoSuperior"), ParameterErrorType.OTHER);
            try {
                errors.addParameterError("anoConclusao", parameterError);
            } catch (ParameterException e) {
            }
        } else {
            candidaturaSession.setAnoConclusao(anoConclusao);
        }

        // A CPF is checked only when one was given. An invalid number adds invalidCPF, yet the
        // value is still saved further down when the extra fields are active.
        if(numeroCPF != null) {
        	if(!NCPFValidator.isValidCPF(this.numeroCPF)) {
            	try {
            		errors.addParameterError("numeroCPF", new ParameterError(messages.get(
                        "invalidCPF"), ParameterErrorType.OTHER));
        		} catch (ParameterException e) {
        		}    
        	}           
        }

        // A null selection clears the association directly on the candidate data rather than
        // through a session setter. As a result, clearing a field on the form also removes the
        // value saved earlier. The same pattern applies to the course and M23 institution below.
        if (cdInstituicaoHabAnt != null) {
            candidaturaSession.setTableInstProvByCdInstHabAnt(cdInstituicaoHabAnt);
        } else {
            candidaturaSession.getCandidatoData().setTableInstProvByCdInstHabAnt(null);
        }
        if (cursoProveniencia != null) {
            candidaturaSession.setCursoProveniencia(cursoProveniencia);
        } else {
            candidaturaSession.getCandidatoData().setTableCursosProv(null);
        }
        // The final classification is saved as given, including null.
        candidaturaSession.setClassificacaoFinal(classificacaoFinal);
        if (cdInstProvM23 != null) {
            candidaturaSession.setTableInstProvByCdInstProvM23(cdInstProvM23);
        } else {
            candidaturaSession.getCandidatoData().setTableInstProvByCdInstProvM23(null);
        }

        // The extra fields are saved only for regimes where they apply. Unanswered flags default
        // to N, except temENEM and numeroCPF, which are stored as they are.
        if (getPercursoAcademicoOutrasActive()) {
            if(this.recandidatura == null) {
                this.recandidatura = "N";
            }

            // Stores the inverse of the form value. A missing answer has just been set to N, so it
            // is stored as S.
            candidaturaSession.setRecandidatura("N".equals(this.recandidatura) ? "S" : "N");
            candidaturaSession.setCandidaturaM23(this.candidaturaM23 == null ? "N" : this.candidaturaM23);
            candidaturaSession.setNumberCandEnsSupM23(this.nrCandEnsinoSup);
            candidaturaSession.setFreqRegimeLivreUc(StringUtils.nvl(this.freqRegimeLivreCursosUC, "N"));
            candidaturaSession.setFreqCursosLivres(StringUtils.nvl(this.freqCursosLivres, "N"));
            candidaturaSession.setFreqProcRvcc(StringUtils.nvl(this.freqProcessosRVCC, "N"));
            candidaturaSession.setTemEnem(this.temENEM);
            candidaturaSession.setNcpf(this.numeroCPF);
        }

        return null;
    }
}
