/*
 * Registers a business cache with name and description strings under ALRATRO. Clearing it calls
 * RegimeCandidaturaActivos.invalidateCache, and reports false after printing the stack trace if
 * that throws.
 */
package pt.bratevex.alratro.entities.css.home;

import pt.bratevex.dif.utils.cache.AbstractBusinessCache;

public class CalendarioCandidaturaCacheEntry extends AbstractBusinessCache {

	public CalendarioCandidaturaCacheEntry() {
		super("ALRATRO", "CSSnet: Calendário candidaturas", "Cache do calendário de candidaturas (datas)");
	}
	
	@Override
	public long getExpirationTime() {
		return 3600;
	}

	@Override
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
