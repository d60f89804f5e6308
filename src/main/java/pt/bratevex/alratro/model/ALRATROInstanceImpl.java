/*
 * Gathers the five module services and the session for the stages. Every service is an empty
 * anonymous implementation whose default getters call ALRATROFactory, so all data sets reach the
 * calling thread's session, as getSession does.
 */
package pt.bratevex.alratro.model;

import org.hibernate.engine.spi.SessionImplementor;

/**
 * The ALRATRO database named by the instance name (null: the one database there is).
 */
public class ALRATROInstanceImpl implements ISIGESInstance {

	/**
	 * Only passed on to ALRATROFactory.getSession, which does not read it, so every instance
	 * reaches the same session per thread.
	 */
	private final String instanceName;

	private final ICSSService css = new ICSSService() {};

	private final ICSEService cse = new ICSEService() {};

	private final ISIGESService alratro = new ISIGESService() {};

	private final ICXAService cxa = new ICXAService() {};

	private final ICSPService csp = new ICSPService() {};

	public ALRATROInstanceImpl(String instanceName) {
		this.instanceName = instanceName;
	}

	@Override
	public ICSSService getCSS() {
		return css;
	}

	@Override
	public ICSEService getCSE() {
		return cse;
	}

	@Override
	public ISIGESService getALRATRO() {
		return alratro;
	}

	@Override
	public ICXAService getCXA() {
		return cxa;
	}

	@Override
	public ICSPService getCSP() {
		return csp;
	}

	@Override
	public SessionImplementor getSession() {
		return ALRATROFactory.getSession(instanceName);
	}
}
