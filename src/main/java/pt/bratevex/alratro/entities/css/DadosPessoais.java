/*
 * Wizard step that gathers the applicant's name, sex, birth date, qualification and identity
 * document. On entering the step with no pending errors, it loads fields from the candidature
 * session obtained through CandidaturaBusiness. Identity values that are still empty are then
 * filled from user attributes and session attributes, in that order. On submit, the candidature
 * session validates the birth date and records any errors and messages, and saveData is cleared on
 * failure.
 */
package pt.bratevex.alratro.entities.css;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.parameter.FormConfigurable;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.utils.Option;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.entities.css.candidatura.AbstractCandidaturaStep;
import pt.bratevex.alratro.parameters.IdentificationALRATRO;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class DadosPessoais extends AbstractCandidaturaStep {

	@Parameter(constraints = "required", linkToForm = "wizCandidaturasOnline")
	@FormConfigurable
	protected java.util.Date  dataNascimento;

	@Parameter(constraints = "required", linkToForm = "wizCandidaturasOnline")
	@FormConfigurable
	protected java.lang.Long  habilitacao;

	@Parameter(constraints = "required", linkToForm = "wizCandidaturasOnline")
	@FormConfigurable(canEditMandatory = false)
	protected IdentificationALRATRO identificacao;

	/**
	 * Required, and at most 80 characters long.
	 */
	@Parameter(constraints = "required,maxsize=80", linkToForm = "wizCandidaturasOnline")
	@FormConfigurable(canEditMandatory = false)
	protected java.lang.String nomeCompleto;

	/**
	 * Starts true and is set to false only when birth-date validation fails on submit.
	 */
	protected Boolean saveData = true;

	@Parameter(constraints = "required", linkToForm = "wizCandidaturasOnline")
	@FormConfigurable(canEditMandatory = false)
	protected java.lang.String sexo;

	public CandidaturaSession getCandidaturaSession() throws HibernateException, ALRATROException, ConfigurationException {
		return CandidaturaBusiness.getCandidaturaSession(context, candidato);
	}

	public String getRegimeCandidatura() throws HibernateException, ALRATROException, ConfigurationException, DataSetException {
		return super.getRegimeCandidatura(alratro);
	}

	/**
	 * Fixed order M then F, with labels read from the message keys "masculino" and "feminino".
	 */
	public List<Option<String>> getSexos() {
		List<Option<String>> result = new ArrayList<Option<String>>();
		result.add(new Option<String>("M", messages.get("masculino")));
		result.add(new Option<String>("F", messages.get("feminino")));
		return result;
	}

	@Override
	protected ViewObject wizardStepEnter(IDIFContext context, int currentStep) throws Exception {
		// When errors are pending, reloading is skipped, so the values the user just submitted are
		// shown again instead of the stored data.
		if (!errors.hasErrors()) {
			// Carregar parâmetros
			CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);

			nomeCompleto = candidaturaSession.getNomeCompleto();

			// A null or empty stored name falls back to the logged user's name.
			if (nomeCompleto == null || "".equals(nomeCompleto)) {
				nomeCompleto = candidato.getUser().getName();
			}
			// getSexo() must be non-null here, because toString is called on its result.
			sexo = candidaturaSession.getSexo().toString();
			dataNascimento = candidaturaSession.getDataNascimento();

			if (dataNascimento == null) {
				dataNascimento = (Date) context.getSession().getAttribute("PERSON_DATA_DATA_NASCIMENTO");
			}
			
			habilitacao = candidaturaSession.getHabilitacao();

			// carregar os dados de identificação se ainda não tiverem sido carregados
			if (!getIsAnonymousUser() || identificacao == null) {
				// Non-anonymous users get a fresh object on every entry. Anonymous users keep the
				// identification they already have and get a new one only while it is null.
				identificacao = new IdentificationALRATRO();
				identificacao.setTipoIdentificacao(candidaturaSession.getDocumentoIdentificacao());
				identificacao.setArquivoId(candidaturaSession.getArquivoEntidade());
				identificacao.setNumeroIdentificacao(candidaturaSession.getNumeroDocumento());
				identificacao.setDataEmissao(candidaturaSession.getDataEmissaoDocumento());
				identificacao.setDataValidade(candidaturaSession.getDataValidadeDocumento());
				identificacao.setDigito(candidaturaSession.getDigito());
			}

			// Completar os dados de identificação em falta com os atributos do utilizador e da sessão.
			if (identificacao.getTipoIdentificacao() == null && context.getSession().getUser().getAttribute("tipoIdentificacao") != null) {
				// The attribute's text is parsed as a Long; a non-numeric value throws
				// NumberFormatException out of the step.
				identificacao.setTipoIdentificacao(Long.parseLong(context.getSession().getUser().getAttribute("tipoIdentificacao").toString()));
			}

			if (identificacao.getArquivoId() == null && context.getSession().getUser().getAttribute("arquivoIdentificacao") != null) {
				identificacao.setArquivoId(Long.parseLong(context.getSession().getUser().getAttribute("arquivoIdentificacao").toString()));
			}

			if (identificacao.getNumeroIdentificacao() == null && context.getSession().getUser().getAttribute("numeroIdentificacao") != null) {
				identificacao.setNumeroIdentificacao(context.getSession().getUser().getAttribute("numeroIdentificacao").toString());
			}
			// When no number came from the session or user attributes, the type is forced to 4,
			// overwriting any type set above, and the number comes from the session attribute,
			// which may also be null.
			if (identificacao.getNumeroIdentificacao() == null) {
				identificacao.setTipoIdentificacao(4L);
				Object numeroIdentificacao = context.getSession().getAttribute("PERSON_DATA_NUMERO_IDENTIFICACAO_CIVIL");
				identificacao.setNumeroIdentificacao(numeroIdentificacao != null ? numeroIdentificacao.toString() : null);
			}
			if (identificacao.getDataEmissao() == null && context.getSession().getUser().getAttribute("dataEmissaoId") != null) {
				// Date attributes are stored as text and parsed with DateUtils.stringToSimpleDate.
				identificacao.setDataEmissao(DateUtils.stringToSimpleDate(context.getSession().getUser().getAttribute("dataEmissaoId").toString()));
			}
			if (identificacao.getDataValidade() == null && context.getSession().getUser().getAttribute("dataValidadeId") != null) {
				identificacao.setDataValidade(DateUtils.stringToSimpleDate(context.getSession().getUser().getAttribute("dataValidadeId").toString()));
			}			
			// Last fallback for the expiry date, cast directly to Date from the session attribute.
			if (identificacao.getDataValidade() == null) {
				identificacao.setDataValidade((Date) context.getSession().getAttribute("PERSON_DATA_DATA_VALIDADE"));
			}

			if (identificacao.getDigito() == null && context.getSession().getUser().getAttribute("digitoIdentificacao") != null) {
				identificacao.setDigito(context.getSession().getUser().getAttribute("digitoIdentificacao").toString());
			}
		}
		// Runs whether or not errors are pending.
		return super.wizardStepEnter(context, currentStep);
	}

	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws HibernateException, ALRATROException, SQLException, DataSetException, ConfigurationException {

		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
		
		if ( candidaturaSession.getCandidatoData().getId() == null ) {
		}

		
		// Uses the same session-cached candidature session as the lookup above. A false result
		// leaves the messages in errors and stops the data from being saved.
		if (!getCandidaturaSession().validateDataNascimento(dataNascimento, errors, messages))
		   saveData = false;

		return null;
	}

}
