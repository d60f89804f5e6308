/*
 * A stage that drops the cached active application regimes and the application calendars, then
 * redirects to the cssnethome stage with the showCacheInvalidationMessage flag set.
 */
package pt.bratevex.alratro.entities.css.home;

import java.util.HashMap;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.Execute;

@StageDefinition(name="Candidaturas Online Cache Invalidater", 
	service="cssnethomeservice")
public class CacheInvalidate {
	
	@Context
	protected IDIFContext 							context;
	
	@Execute
	protected void execute() throws Exception {

		String	currentLanguage = context.getSession().getLanguage();
		
		Map<String,String> messages 			= new HashMap<String,String>();
	 
		if ("pt".equals(currentLanguage)) {
			messages.put("todos", 				"Todos");
		} else {
			messages.put("todos", 				"All");
		}		
 
		RegimeCandidaturaActivos.getInstance().invalidateCache();
		// If no calendar is cached for the session language, getInstance first loads one from the
		// database; invalidateCache then clears the instances for both languages.
		CalendarioCandidaturaCache.getInstance(currentLanguage).invalidateCache();
		
		HashMap<String, Object> params = new HashMap<>();
		params.put("showCacheInvalidationMessage", true);
		context.redirectTo("cssnethome", params);
		return;		
	}

}
