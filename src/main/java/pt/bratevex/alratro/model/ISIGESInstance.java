package pt.bratevex.alratro.model;

import org.hibernate.engine.spi.SessionImplementor;

/**
 * One ALRATRO database as the stages see it: the services of its modules and its session.
 */
public interface ISIGESInstance {

	/** Candidaturas (CSS). */
	ICSSService getCSS();

	/** Gestao academica (CSE). */
	ICSEService getCSE();

	/** The core data of the ALRATRO. */
	ISIGESService getALRATRO();

	/** Contas correntes (CXA). */
	ICXAService getCXA();

	/** Pessoal (CSP). */
	ICSPService getCSP();

	/** The calling thread's session on the database. */
	SessionImplementor getSession();
}
