/*
 * Wizard step that checks a candidate's personal data and, when an existing person record is
 * found, asks for remote account credentials to confirm it. wizardStepSubmit runs the inherited
 * handling, copies the identity into the CandidaturaSession and, when getNetpaUrl is set and
 * validateAlratroIndividuo finds a person, caches it as cacheIndividuo and blocks the step with an
 * error. alratroAuthenticationForm must follow: it posts the credentials to the auth endpoint and,
 * when the returned idIndividuo equals the cached person, attaches it, clears the cache and marks
 * validation checked. Results reach the view through the three fields.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.SQLException;

import net.sf.json.JSONObject;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.presentation.OnSubmit;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterError;
import pt.bratevex.dif.dem.objects.parameters.errors.ParameterErrorType;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.business.CandidaturaBusiness;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.entities.css.DadosPessoais;
import pt.bratevex.alratro.model.data.alratro.Individuo;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(id = "wizard_validacao_dados", name = "Validação Dados Utilizador", service = "candidaturaservice")
@View(target = "cssnet/WizardValidacaoDados.jsp")
public class WizardValidacaoDados extends DadosPessoais {

	/**
	 * Confirmation text set only after a matching credential check; null until then.
	 */
	protected String authNetpaSucess = null;

	/**
	 * Error text for the credential form; each failure path fills it from messages.
	 */
	protected String erroAuthNepa = null;

	/**
	 * Every assignment in this class sets it to true, whenever the credential form or its outcome
	 * must be shown.
	 */
	protected Boolean showAlratroAuthentication;
	

	/**
	 * @return the authNetpaSucess
	 */
	public String getAuthNetpaSucess() {
	
		return authNetpaSucess;
	}

	
	/**
	 * @param authNetpaSucess the authNetpaSucess to set
	 */
	public void setAuthNetpaSucess(String authNetpaSucess) {
	
		this.authNetpaSucess = authNetpaSucess;
	}

	
	/**
	 * @return the erroAuthNepa
	 */
	public String getErroAuthNepa() {
	
		return erroAuthNepa;
	}

	
	/**
	 * @param erroAuthNepa the erroAuthNepa to set
	 */
	public void setErroAuthNepa(String erroAuthNepa) {
	
		this.erroAuthNepa = erroAuthNepa;
	}
	
	
	/**
	 * @return the showAlratroAuthentication
	 */
	public Boolean getShowAlratroAuthentication() {
	
		return showAlratroAuthentication;
	}

	
	/**
	 * @param showAlratroAuthentication the showAlratroAuthentication to set
	 */
	public void setShowAlratroAuthentication(Boolean showAlratroAuthentication) {
	
		this.showAlratroAuthentication = showAlratroAuthentication;
	}

	@OnSubmit("alratroAuthenticationForm")
	public void alratroAuthenticationForm() {
		
		context.getRequest().getClient().getAttribute("ClientRemoteAddress");
		
		// Credentials come from raw request parameters rather than bound fields; if either is
		// missing, the remote call is skipped and necessarioFornecerUserPass is reported.
		Object user = context.getRequest().getParameter("_userNetpa");
		Object pass = context.getRequest().getParameter("_passNetpa");

		if (user != null && pass != null) {
			BufferedReader in = null;
			try {
				CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);
				URL urlConnection = new URL(CSSConfiguration.getInstance().getNetpaUrl() 
						+ "/ajax/validation/auth");
				
				URLConnection uc = urlConnection.openConnection();
				// A connection that does not open within 5000 ms ends in the catch below with the
				// naoFoiPossivelnetpa message.
				uc.setConnectTimeout(5000);
				// the credentials go in a POST body, not in the address that logs, proxies and caches keep
				uc.setDoOutput(true);
				uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			    uc.connect();
			    try (OutputStream out = uc.getOutputStream()) {
			    	// Both values are URL-encoded in UTF-8 so that characters such as & or = in a
			    	// password cannot split the form fields.
			    	out.write(("username=" + URLEncoder.encode(user + "", "UTF-8")
			    			+ "&" + "password=" + URLEncoder.encode(pass + "", "UTF-8")).getBytes("UTF-8"));
			    }

			    in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
				// The whole response body is joined line by line, with line breaks dropped, before
				// being parsed as JSON.
				String result = "";
				String inputLine;
			      while ((inputLine = in.readLine()) != null) {
			    	  result = result + inputLine;
			      }
			      JSONObject jsonObject;
			      jsonObject = JSONObject.fromObject(result.toString());
			      JSONObject resultObject = null;
			      // Only the nested result object is inspected; a body without result leaves the
			      // messages and the flag untouched.
			      if(jsonObject.has("result")) {
			    	  resultObject = jsonObject = jsonObject.getJSONObject("result");
			      }
				if (jsonObject != null && resultObject != null ) {
					// error and blacklisted are checked before valid. The exceptions raised here
					// are caught below, so the user sees naoFoiPossivelnetpa rather than their
					// text.
					if (resultObject.has("error")) {
						throw new ALRATROException(resultObject.get("error").toString());
					} else if (resultObject.has("blacklisted")) {
						throw new ALRATROException("[CSSNet] The CSSNet server is not included in netpa validation stage whitelist!");
					} else if (resultObject.has("valid") ) {
						// valid is compared as the text true or false; valid true without
						// idIndividuo is reported as a misconfigured account.
						if(resultObject.get("valid").equals("false")) {
							erroAuthNepa = messages.get("utilizadorPasswordInvalidos");
							showAlratroAuthentication = true;
						} else if (resultObject.get("valid").equals("true") && !resultObject.has("idIndividuo")) {
							erroAuthNepa = messages.get("contaIncorrectamenteConfigurada");
							showAlratroAuthentication = true;
						} else if (resultObject.get("valid").equals("true")) {
							// A non-numeric idIndividuo fails the Long conversion and ends in the
							// generic error. The id must equal the person cached by
							// wizardStepSubmit, so a missing cache counts as a mismatch.
							Long idIndividuo = new Long(resultObject.get("idIndividuo")
									.toString());
							Individuo individuo = (Individuo) context.getSession().getAttribute("cacheIndividuo");
							if(individuo != null && idIndividuo.equals(individuo.getIdIndividuo())) {
								candidaturaSession.getCandidatoData().setIndividuo(individuo);
								// Clearing the cache means a repeated submission without a new
								// step submit falls into the mismatch branch.
								context.getSession().addAttribute("cacheIndividuo", null);
								candidaturaSession.setValidacaoDadosChecked(true);
								authNetpaSucess = messages.get("confirmacaoNetpaSucesso");
								showAlratroAuthentication = true;
							} else {
								erroAuthNepa = messages.get("contaNetpaIncorrectamenteConfig");
								showAlratroAuthentication = true;
							}
							
						} 	

				    	 
					}
				}
			} catch (Exception e) {
				// Any failure ends here, whether from the connection, JSON parsing, the Long
				// conversion or the ALRATROExceptions above.
				erroAuthNepa = messages.get("naoFoiPossivelnetpa");
				showAlratroAuthentication = true;
				e.printStackTrace();
			} finally {
				// The reader is closed only if the response stream was opened.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			erroAuthNepa = messages.get("necessarioFornecerUserPass");
			showAlratroAuthentication = true;
		}
	
	}

	@Override
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws HibernateException, 
		ALRATROException, SQLException, DataSetException, ConfigurationException {
		
		// The inherited handling runs first; the saveData and errors checks below read its
		// outcome.
		super.wizardStepSubmit(context, currentStep);
		
		CandidaturaSession candidaturaSession = CandidaturaBusiness.getCandidaturaSession(context, candidato);

		if (saveData) { 
			
			// Copies the entered name, sex, birth date, identification details and habilitacao
			// into the session, passing null for the other personal fields.
			candidaturaSession.setDadosPessoais(nomeCompleto, sexo, null, null, null, null, dataNascimento, 
					identificacao.getTipoIdentificacao(), identificacao.getNumeroIdentificacao(),
					identificacao.getDigito(),identificacao.getArquivoId(),
					identificacao.getDataValidade(),identificacao.getDataEmissao(), 
					null, null, null, habilitacao, null, null, null, null);
		
			if(!errors.hasErrors() ){
				Individuo individuo = null;
				// The existing-person lookup runs only when getNetpaUrl is configured, because
				// confirming a found person goes through that remote service.
				if(CSSConfiguration.getInstance().getNetpaUrl() != null && !"".equals(CSSConfiguration.getInstance().getNetpaUrl()) ) {
					 individuo = super.validateAlratroIndividuo();
				}
		
				// A found person is cached for alratroAuthenticationForm, and an error on
				// hiddenParam keeps the step from completing; a ParameterException from adding
				// that error is ignored.
				if(individuo!=null){
					showAlratroAuthentication = true;
					candidaturaSession.setValidacaoDadosChecked(false);
					this.context.getSession().addAttribute("cacheIndividuo", individuo);
					ParameterError parameterError = new ParameterError(messages.get("foramDetectadosPerfisAviso"), ParameterErrorType.VALIDATOR);
					try {
						errors.addParameterError("hiddenParam", parameterError);
					} catch (ParameterException e) {
						//não faz nada
					}
				}
			}
		}
		
		
		// The final checked state follows the error list, so the hiddenParam error leaves
		// validation unchecked until the credential form confirms the match.
		candidaturaSession.setValidacaoDadosChecked(errors.hasErrors() ? false : true);
		
		return null;
	}
	
	
}
