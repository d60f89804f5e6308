package pt.bratevex.alratro.model;

import org.hibernate.Session;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dem.annotations.alratro.ISIGESInstanceInitializer;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

/**
 * Hands the stages the ALRATRO instance (the one database there is) and binds itself as the
 * framework's initializer. At the end of a request a transaction left open is committed (rolled back
 * when the request failed) and the thread's session is closed, so the next request reads the data
 * again.
 */
public class ALRATROInstanceInitializer implements ISIGESInstanceInitializer, IIoCModule {

	private static final ISIGESInstance INSTANCE = new ALRATROInstanceImpl(null);

	@Override
	public void configure(IoCBinder binder) {
		binder.bind(ISIGESInstanceInitializer.class, ALRATROInstanceInitializer.class).asSingleton();
	}

	@Override
	public ISIGESInstance getALRATROInstance(IDIFSession session) {
		return INSTANCE;
	}

	@Override
	public void requestEnded(boolean failed) {
		try {
			Session session = ALRATROFactory.getSession(null);
			if (!failed && session.getTransaction().isActive())
				session.getTransaction().commit();
		} finally {
			ALRATROFactory.closeSession(null);
		}
	}
}
