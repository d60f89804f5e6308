/*
 * Extends the framework registration stage for application sign-up. Identification, phone, regime
 * and course fields are bound from the registration form, and buildRegistrationAction copies the
 * non-null ones into the registration action as user information. On entry, initialization appends
 * the course to the follow-up parameters, and execute parses the regime and course back out of
 * that string. Getters supply the view with the course name, the active regimes as options and an
 * optional help text loaded from a template.
 */
package pt.bratevex.alratro.entities.css.home;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.annotations.stage.controller.DispatcherMode;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.presentation.entities.system.registration.RegistrationInputStage;
import pt.bratevex.dif.presentation.registration.RegistrationAction;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.dif.rules.objects.rules.RuleResult;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.parameters.IdentificationALRATRO;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.ConfigurationException;

/**
 * Registration Stage to create a new account for a RegimeCandidatura
 * 
 */
@StageDefinition(name = "Registration", service = "cssnethomeservice")
@View(target = "cssnet/cssRegistrationInputStage.jsp")
@DispatcherMode(authorize = false)
@Callback
public class CSSRegistrationInputStage extends RegistrationInputStage {

	/**
	 * Course code; a non-null value marks a course as preselected, and initialization carries it
	 * into the follow-up parameters.
	 */
	@Parameter(linkToForm = "registration")
	protected String curso;

	@Parameter(linkToForm = "registration")
	protected IdentificationALRATRO identificacao;

	@Parameter(linkToForm = "registration")
	protected String regimeCandidatura;

	@Parameter(linkToForm = "registration")
	protected String telefone;
	
	/**
	 * Injected data access entry point, used here to look up the course name.
	 */
	@InjectALRATRO
	ISIGESInstance alratro;

      
	@Override
	protected RegistrationAction buildRegistrationAction() {

        // Starts from the base action so its own entries stay set, then adds identification and
        // phone entries. Each key is added only when its value is non-null, so absent data leaves
        // no key at all.
        RegistrationAction registrationAction = super.buildRegistrationAction();

        if(identificacao != null){
        	if (identificacao.getTipoIdentificacao()!= null) {
        		registrationAction.addUserInformation("tipoIdentificacao", identificacao.getTipoIdentificacao().toString());
        	}
        	if (identificacao.getNumeroIdentificacao() != null) {
        		registrationAction.addUserInformation("numeroIdentificacao", identificacao.getNumeroIdentificacao());
        	}

        	if (identificacao.getDigito() != null) {
        		registrationAction.addUserInformation("digitoIdentificacao", identificacao.getDigito());
        	}

        	if (identificacao.getArquivoId() != null) {
        		registrationAction.addUserInformation("arquivoIdentificacao", identificacao.getArquivoId().toString());
        	}

        	if (identificacao.getDataEmissao() != null) {
        		// Dates go in as text formatted by DateUtils.simpleDateToString; the visa date is
        		// stored under the key dataValidadeVistoId.
        		registrationAction.addUserInformation("dataEmissaoId", DateUtils.simpleDateToString(identificacao.getDataEmissao()));
        	}
        	if (identificacao.getDataValidade() != null) {
        		registrationAction.addUserInformation("dataValidadeId", DateUtils.simpleDateToString(identificacao.getDataValidade()));
        	}
        	if (identificacao.getDataVisto() != null) {
        		registrationAction.addUserInformation("dataValidadeVistoId", DateUtils.simpleDateToString(identificacao.getDataVisto()));
        	}
        }
        if (telefone != null) {
        	registrationAction.addUserInformation("telefone", telefone);
        }
        return registrationAction;

    }

	@Execute
	protected void execute()
	{
		// Parses the follow-up string written by initialization, shaped as
		// regimecandidaturaid:<id>,curso:<code>. Each part is optional, and a missing part leaves
		// its field unchanged.
		if (followupStageParameters!=null) {
			if (followupStageParameters.contains("regimecandidaturaid:")) {
				if (followupStageParameters.contains("curso:")) {
					// With both parts present, the regime ends one character before curso:, which
					// drops the comma. For regimecandidaturaid:5,curso:9119 the start is 0+20=20
					// and curso: sits at 22, so substring(20,21) gives 5.
					regimeCandidatura = followupStageParameters.substring(followupStageParameters.indexOf("regimecandidaturaid:")+"regimecandidaturaid:".length(), followupStageParameters.indexOf("curso:")-1);
				} else {
					regimeCandidatura = followupStageParameters.substring(followupStageParameters.indexOf("regimecandidaturaid:")+"regimecandidaturaid:".length());
				}
			}
			if (followupStageParameters.contains("curso:")) {
				// Everything after curso: is taken as the course, so in the same example curso
				// becomes 9119.
				curso = followupStageParameters.substring(followupStageParameters.indexOf("curso:")+"curso:".length());
			}
		}
	}

	/**
	 * @return the cursoDisponivel
	 */
	public Boolean getCursoDisponivel() {
		// True whenever a course code was given, even if it matches no course record.
		return curso != null;
	}
	/**
	 * @return the nomeCurso
	 * @throws DataSetException 
	 */
	public String getNomeCurso() throws DataSetException {
		String nome = null;
		if(curso != null){
			// Looks up the course by its code. If no course matches, or no code was given, the
			// name stays null.
			CursoCand cursoReg = alratro.getCSS().getCursoCandDataSet().query().equals("codeCurso", curso.toString()).singleValue();
			if (cursoReg != null) {
				nome = cursoReg.getNameCurso();
			}
		}
		return nome;
	}

	public List<Option<String>> getRegimesCandidatura() throws MissingContextException, DataSetException, RuleGroupException,
	HibernateException, IdentityManagerException, NetpaUserPreferencesException, InternalFrameworkException, ALRATROException, ConfigurationException {

		// The LinkedHashMap keeps the order of the active regimes list; a repeated code overwrites
		// its description but keeps its first position.
		Map<String,String> map = new LinkedHashMap<String,String>();
	    for (TableRegCand regCand: RegimeCandidaturaActivos.getInstance().getListaRegimesCandidatura()) {
	    	map.put(regCand.getCodeRegCand().toString(),regCand.getDescRegCand());
	    }
		// The map is wrapped in a RuleResult built with true and unwrapped again before conversion
		// to options.
		return Option.mapToOptions(new RuleResult<Map<String,String>>(true, map).getResult());

	}
	
	public String getRegistrationHelp() {
		// Any failure yields an empty string, so the view shows no help instead of failing.
		try {
			return getRegistrationHelpTemplate(context);
		} catch (Exception e) {
			return "";
		}
	}

	
	public String getRegistrationHelpTemplate(IDIFContext context) {
	try {
			String resultTemplate = TemplateUtils.getTemplateContent(CSSConfiguration.getInstance().getRegistrationHelp(), context.getLanguage(), null).toString();
		
			return resultTemplate;
		} catch (Exception e) {
			return "";
		}
	}	
	
	@Override
	@Init
	public void initialization() throws ConfigurationException {

		// The base initialization runs first. The course is then appended after whatever follow-up
		// parameters it leaves, as ,curso:<code>, which execute later parses.
		super.initialization();
		if ( curso != null) {
			followupStageParameters = followupStageParameters + ","+"curso:"+curso;
		}
		
	}

}
