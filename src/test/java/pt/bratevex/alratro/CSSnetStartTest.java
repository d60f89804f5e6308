/*
 * Boots the program through CSSnetTestServer, checks that start-up left its registration,
 * presentation, identity and cache settings in place, then sends one request to show a stage
 * answers over HTTP with JSON.
 */
package pt.bratevex.alratro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.sf.json.JSONObject;
import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.config.PresentationConfiguration;
import pt.bratevex.dif.utils.RegistrationConfiguration;
import pt.bratevex.dif.utils.cache.IBusinessCache;
import pt.bratevex.utils.config.IConfigurations;

class CSSnetStartTest {

	@Test
	void startRunsTheApplicationInitAndServesAStage() throws Exception {
		CSSnetTestServer browser = new CSSnetTestServer();

		IConfigurations config = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);
		// New registrations default to the candidatos profile, one of the groups
		// NetpaUserPreferences falls back on.
		assertEquals("candidatos", config.readConfiguration(RegistrationConfiguration.class).getDefaultProfileID());
		assertEquals("templates/disclaimer.html", config.readConfiguration(RegistrationConfiguration.class).getDisclaimer());
		assertEquals(Boolean.TRUE, PresentationConfiguration.getInstance().getResponsiveUI());
		// The identity manager must keep cd_candidato among its attributes, so a candidate code
		// can be stored on accounts.
		assertTrue(DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class).getManagedAttributes().contains("cd_candidato"));
		assertEquals(2, DIFIoCRegistry.getRegistry().getImplementations(IBusinessCache.class).size());

		JSONObject page = browser.json("CacheInvalidate");
		assertEquals("CacheInvalidate", page.getString("stage"));
		// The stage answers with a redirect to cssnethome, flagged to show its cache message.
		assertEquals("cssnethome", page.getString("redirect"));
		assertEquals(true, page.getJSONObject("redirectParameters").getBoolean("showCacheInvalidationMessage"));
	}
}
