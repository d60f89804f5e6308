/*
 * Shows a read-only summary of the candidacy: its documents, prerequisites and protocol requests,
 * with each request's description and workflow state. The view reads the getters, and each one
 * gets the candidacy session from the context and the candidate again. Protocol states come from
 * one WorkflowCalcField, built and prepared on the first getProtocoloState call and reused for
 * later rows. Submitting this step does nothing and returns null.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.WorkflowCalcField;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions.panels.WizardDefinition;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.model.data.css.DocCand;
import pt.bratevex.alratro.model.data.css.PreReqCand;
import pt.bratevex.alratro.model.data.alratro.ProtocolosIndividuo;
import pt.bratevex.alratro.model.data.web_projeto.Protocolo;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(id = "wizard_resumo", name = "Resumo", service = "candidaturaservice")
@View(target = "cssnet/WizardResumo.jsp")
public class WizardResumo extends AbstractCandidaturaStep {

    /**
     * Built lazily in getProtocoloState from the protocol list at that moment, then reused for
     * every later call on this instance.
     */
    private WorkflowCalcField workFlowInstanceCalcFieldCache = null;

    public CandidaturaSession getCandidaturaSession() throws HibernateException, ALRATROException, ConfigurationException {
        return CandidaturaBusiness.getCandidaturaSession(context, candidato);
    }

    public List<DocCand> getDocumentosCandidato() throws HibernateException, ALRATROException, ConfigurationException,
            MissingContextException, RuleGroupException, DataSetException {
        // Loads the candidate's documents and translates them into the session language.
        return getCandidaturaSession().loadDocumentosCandidatoTranslated(getCandidaturaSession().getDocumentosCandidato(),
                context.getSession().getLanguage());
    }

    public Boolean getHasDocumentosCandidatura() throws HibernateException, ALRATROException, ConfigurationException {
        // Counts the untranslated document list, so no translation is needed just to test for
        // emptiness.
        return getCandidaturaSession().getDocumentosCandidato().size() != 0;
    }

    public Boolean getHasPreRequisitosCandidatura() throws HibernateException, ALRATROException, ConfigurationException {
        return getCandidaturaSession().getPreRequisitosCandidato().size() != 0;
    }

    public Boolean getHasProtocolos() throws HibernateException, ALRATROException, ConfigurationException,
            DataSetException {
        // Runs a new query on every call.
        return getProtocolos().size() != 0;
    }

    public Boolean getIsEscolhaLocalExameAvailable() throws ConfigurationException {
        return getCSSConfiguration().getEscolhaLocalExame();
    }

    public List<PreReqCand> getPreRequisitosCandidato() throws HibernateException, ALRATROException, ConfigurationException,
            MissingContextException, RuleGroupException, DataSetException {
        return getCandidaturaSession().loadDocumentosPreRequisitosTranslated(getCandidaturaSession().getPreRequisitosCandidato(),
                context.getSession().getLanguage());
    }

    /**
     * Picks the description in this order: the catalogue protocol's description, looked up by id;
     * then the non-blank free-text description; then the "NameNotAvailable" message. The first two
     * are capitalized.
     */
    public String getProtocolDesc(ProtocolosIndividuo protocolosIndividuo) throws DataSetException {
        if (protocolosIndividuo.getProtocoloId() != null) {
            return StringUtils.capitalize(((Protocolo) Protocolo.getDataSetInstance().get(protocolosIndividuo.getProtocoloId().toString())).getDescricao());
        } else if ( StringUtils.isNotBlank( protocolosIndividuo.getDescNovoProtocolo() ) ) {
            return StringUtils.capitalize( protocolosIndividuo.getDescNovoProtocolo() );
        } else {
            return messages.get( "NameNotAvailable" );
        }
    }

    public String getProtocoloState(ProtocolosIndividuo protocolosIndividuo) throws ConfigurationException,
            DataSetException, ALRATROException {

        if (workFlowInstanceCalcFieldCache == null) {
            // The calc field reads the "workflowInstanceId" column, uses the context language and
            // is hidden from grids.
            workFlowInstanceCalcFieldCache = new WorkflowCalcField("workflowInstanceId",
                                                                    null, false, false, context.getLanguage(),
                                                                    false, false, false, null,
                                                                    null, null, false, false, false);
            workFlowInstanceCalcFieldCache.setShowInGrid(false);

            List<IBeanAttributes> list = new ArrayList<IBeanAttributes>();
            for (ProtocolosIndividuo protocolo : getProtocolos()) {
                list.add(protocolo);
            }
            // It is prepared once with every protocol row of this candidacy, so later getValue
            // calls can resolve any of those rows.
            workFlowInstanceCalcFieldCache.prepareData(list);
        }

        // The regex tries " ." before " " at the first space, so a dot right after the first space
        // is removed. Example: "Pedido .aceite" becomes "Pedido aceite", while "Pedido aceite" is
        // left unchanged.
        return workFlowInstanceCalcFieldCache.getValue(protocolosIndividuo, null).replaceFirst(" \\.| ", " ");
    }

    public List<ProtocolosIndividuo> getProtocolos() throws HibernateException, ALRATROException, ConfigurationException,
            DataSetException {
        // Uses the same candidacy filters as the "protocols" grid, candidate code and academic
        // year, with a left outer join to the individual.
        return ProtocolosIndividuo.getDataSetInstance().query().
                addJoin(ProtocolosIndividuo.FK().individuo(), JoinType.LEFT_OUTER_JOIN).
                addFilter(new Filter("codeCandidato", FilterType.EQUALS,
                        this.getCandidaturaSession().getCandidatoData().getId().getCodeCandidato().toString())).
                addFilter(new Filter(ProtocolosIndividuo.FK().tableLectivo().CODELECTIVO(), FilterType.EQUALS,
                        this.getCandidaturaSession().getCandidatoData().getTableLectivo().getCodeLectivo())).asList();
    }

    public String getRegimeCandidatura() throws HibernateException, ALRATROException, ConfigurationException, DataSetException {
        return super.getRegimeCandidatura(alratro);
    }

    @Override
    protected WizardDefinition initializeWizardDefinition(WizardDefinition def) throws ConfigurationException {
        // Starts from the superclass defaults, then forces the wizard to be editable.
        def = super.initializeWizardDefinition(def);
        def.setReadonly(false);
        return def;
    }

    @Override
    protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) { return null; }

}
