/*
 * Registers a business cache entry whose clearing empties the RegimeCandidaturaActivos cache,
 * reporting false if that throws.
 */
package pt.bratevex.alratro.entities.css.home;

import pt.bratevex.dif.utils.cache.AbstractBusinessCache;

public class PeriodosCandidaturaCacheEntry extends AbstractBusinessCache {
	
	public PeriodosCandidaturaCacheEntry() {
		
		super("ALRATRO", "CSSnet: Per\u00edodos de candidatura", "Cache dos per\u00edodos de candidatura dispon\u00edveis");
		
	}
	
	
	
	public long getExpirationTime() {
		
		// The value 3600 is returned unchanged.
		return 3600;
		
	}
	 
	 
	protected boolean internalClearCache() {
		
		try {
			
			RegimeCandidaturaActivos.getInstance().invalidateCache();
			return true;
			
		} catch (Exception e) {
			
			e.printStackTrace();
			return false;
			
		}
		
	}
	
	
}
