/*
 * Registers this module's bindings with the IoC binder. Two cache entries are bound as singletons
 * under IBusinessCache, each with its canonical class name as ID so the two bindings of the same
 * interface stay apart. The CSS application complaint process is bound to
 * IComplaintBusinessProcess by its annotation ID.
 */
package pt.bratevex.alratro.entities.css.ioc;

import pt.bratevex.dif.presentation.entities.system.complaints.api.IComplaintBusinessProcess;
import pt.bratevex.dif.utils.cache.IBusinessCache;
import pt.bratevex.alratro.entities.css.candidatura.ComplaintCSSCandidatura;
import pt.bratevex.alratro.entities.css.home.CalendarioCandidaturaCacheEntry;
import pt.bratevex.alratro.entities.css.home.PeriodosCandidaturaCacheEntry;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class CSSJarModule implements IIoCModule {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void configure(IoCBinder binder) {
		binder.bind(IBusinessCache.class, PeriodosCandidaturaCacheEntry.class).withId(PeriodosCandidaturaCacheEntry.class.getCanonicalName()).asSingleton();
		binder.bind(IBusinessCache.class, CalendarioCandidaturaCacheEntry.class).withId(CalendarioCandidaturaCacheEntry.class.getCanonicalName()).asSingleton();
		
		// Unlike the caches, this binding is keyed by the ID declared in the implementation's
		// annotation.
		binder.bindWithAnnotationID(IComplaintBusinessProcess.class, ComplaintCSSCandidatura.class);
	}

}
