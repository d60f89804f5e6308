/*
 * Startup hook that adjusts shared registration and presentation settings for this application,
 * registers identity attributes and opens the data session. The framework runs init through the
 * @Init annotation. It first forces the default registration profile and copies the configured
 * disclaimer, writing the registration configuration only if either of these changed. It then sets
 * the light theme, fills default site keywords when none exist and turns on the responsive UI when
 * no application with id "netpa" is registered. testNetpaParameter is a separate check that the
 * configured URL answers a connection probe.
 */
package pt.bratevex.alratro.entities.css;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.dem.annotations.entities.ApplicationDefinition;
import pt.bratevex.dif.dem.annotations.stage.Init;
import pt.bratevex.dif.dem.managers.IDEMManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.config.PresentationConfiguration;
import pt.bratevex.dif.utils.RegistrationConfiguration;
import pt.bratevex.dif.utils.logging.DIFLogger;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.IConfigurations;

@ApplicationDefinition(id = "css", name = "CSS net", provider = "bratevex")
public class CSSnetApplication {

	@Init
	public void init() throws Exception {

		IDEMManager demManager = (IDEMManager) DIFIoCRegistry.getRegistry().getImplementation(IDEMManager.class);

		RegistrationConfiguration registrationConfiguration = RegistrationConfiguration.getInstance();
		// Records whether either registration setting differed, so the registration configuration
		// is written once and only when needed.
		boolean registrationConfigChanged = false;
		if (!"candidatos".equals(registrationConfiguration.getDefaultProfileID())) {
			registrationConfiguration.setDefaultProfileID("candidatos");
			registrationConfigChanged = true;
		}
		// nvl maps null to "" on both sides, so a null configured disclaimer against an empty
		// stored one counts as equal and causes no write.
		if (!StringUtils.nvl(CSSConfiguration.getInstance().getDisclaimer(), "").equals(StringUtils.nvl(registrationConfiguration.getDisclaimer(), ""))) {
			registrationConfiguration.setDisclaimer(CSSConfiguration.getInstance().getDisclaimer());
			registrationConfigChanged = true;
		}

		try {

			IConfigurations config = (IConfigurations) DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);

			if (registrationConfigChanged) {
				config.writeConfiguration(registrationConfiguration);
			}

			PresentationConfiguration presentationConfiguration = PresentationConfiguration.getInstance();

			// The theme changes on the in-memory instance at every start, but it is persisted only
			// if one of the writes below runs.
			presentationConfiguration.setTheme("light");
			
			// Keywords are written only when empty, so existing keywords are kept across restarts.
			if (StringUtils.isEmpty(presentationConfiguration.getSiteKeywords())) {
				presentationConfiguration
						.setSiteKeywords("candidaturas ensino superior, candidaturas, concurso nacional, acesso ao ensino superior, gestão de informação, sistemas e tecnologias de informação, licenciatura, mestrado, doutoramento, pós-graduação, portal candidaturas");
				config.writeConfiguration(presentationConfiguration);
			}

			// Responsive UI is switched on and saved only when the DEM manager has no application
			// with id "netpa"; otherwise the stored value is left as it is.
			if (demManager.getApplication("netpa") == null) {
				presentationConfiguration.setResponsiveUI(true);
				config.writeConfiguration(presentationConfiguration);
			}

		} catch (Exception e) {
			// Covers the configuration lookup and all writes; a failure keeps any in-memory
			// changes, and startup continues with identity registration and opening the session.
			DIFLogger.getLogger().warn("[CSSnet] Could not save customized preferences");
			e.printStackTrace();
		}

		IIdentityManager identityManager = (IIdentityManager) DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class);

		// Runs outside the try block, so a failure here aborts init, unlike a failed configuration
		// write.
		identityManager.addManagedAttribute("cd_lectivo");
		identityManager.addManagedAttribute("cd_candidato");

		// testar a ligação ao ALRATRO e força a abertura da sessão
		ALRATROFactory.getSession(null);
	}

	/**
	 * Teste para realizar ao parametro de conexão ao netP@.
	 * 
	 * Se nao for possivel o arranque da aplicação pode continuar... embora seja normal que haja alguma coisa mal parametrizada
	 * 
	 * @throws Exception
	 */
	public void testNetpaParameter() throws Exception {

		// A null or empty URL fails at once with an exception, while connection failures below are
		// only logged.
		if (CSSConfiguration.getInstance().getNetpaUrl() == null || "".equals(CSSConfiguration.getInstance().getNetpaUrl())) {
		    throw new Exception("[CSSnet] parameter value for CSSnet/Config/netpaUrl is missing. Please provide netpa url ex: http://server:port/netpa");
		}

		try {

			// The probe path is appended to the configured base URL, so that URL should not end
			// with a slash.
			URL urlConnection = new URL(CSSConfiguration.getInstance().getNetpaUrl() + "/ajax/validation/checkConnection");
			URLConnection uc = urlConnection.openConnection();
			// Bounds how long a stalled response can block this check while data is being read.
			uc.setReadTimeout(2000); // milliseconds

			BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			try {
				String inputLine;

				while ((inputLine = in.readLine()) != null)
					System.out.println(inputLine);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure to open or read the connection is swallowed after an info log, so the
			// method still returns normally.
			DIFLogger.getLogger().info("[CSSNet] Not possible to communicate with " + CSSConfiguration.getInstance().getNetpaUrl() + ". If you are running netP@ on same jboss as CSSNet. Please ignore this.");
		}

	}
}
