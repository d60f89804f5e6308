package pt.bratevex.alratro.business;

import java.util.Iterator;
import java.util.List;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.PreReqCand;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

public class CandidaturaBusiness {

	public static final String		CANDIDATURA_NOVA_FASE		= "CandidaturaNovaFase";
	public static final String		CANDIDATURA_SESSION_ID		= "CandidaturaSession";
	
	/**
	 * Returns the candidature session cached in the user session. When none is cached and the user
	 * is logged in, a new one is built and cached. When nothing is cached and nobody is logged in,
	 * it returns null.
	 */
	public static CandidaturaSession getCandidaturaSession(IDIFContext context, CandidatoUser candidato)
			throws HibernateException, ALRATROException, ConfigurationException {
		
		CandidaturaSession candidaturaSession = (CandidaturaSession) context.getSession().getAttribute(CANDIDATURA_SESSION_ID);
		Object objFase = context.getSession().getAttribute(CANDIDATURA_NOVA_FASE);
		
		// A cached session is checked for staleness only when the new-phase flag is present and
		// false. When the flag is absent or true, the cached session is used as is.
		if (objFase != null && !(Boolean) objFase) {
			try {
				if( candidaturaSession != null && candidaturaSession.getCandidatoData() != null && candidaturaSession.getCandidatoData().getId() == null ) {
					if ( candidato != null && candidato.getCandidato() != null && candidato.getCandidato().getId() != null ) {
						// a sessão guardada não tem candidato associado mas o utilizador já tem: descarta-se a sessão
						candidaturaSession = null;
					}
				}
			} catch (NetpaUserPreferencesException e1) {
				throw new ALRATROException(e1);
			}
		}

		// This also rebuilds a session that was discarded above, using the user's current
		// candidate.
		if (candidaturaSession == null && context.getSession().isLogged()) {
			try {
				candidaturaSession = new CandidaturaSession(context.getSession(), candidato.getCandidato());
			} catch( Exception e ) {
				throw new ALRATROException(e);
			}

			context.getSession().addAttribute(CANDIDATURA_SESSION_ID, candidaturaSession);
		}

		return candidaturaSession;
		
	}
    
    /**
     * True when some prerequisite of the candidate demands a theme ("S") but has no theme set.
     * False when the candidate has no id or has no prerequisites.
     */
    public static boolean getPreRequisitosByTema(IDIFContext context, CandidatoUser candidato, ISIGESInstance alratro) throws HibernateException, ALRATROException, ConfigurationException {
    	
    	// Validar pré-requisitos:
    	boolean obrigaTema = false;
    	// Remembers whether a transaction was already open. Only a transaction begun here is
    	// committed here; an outer transaction is left to its owner.
    	boolean wasActive = alratro.getSession().getTransaction().isActive();
    	
    	CandidaturaSession candidaturaSession = getCandidaturaSession(context, candidato);
    	
    	if (candidaturaSession.getCandidatoData().getId() != null) {
    		if (!wasActive)
    			alratro.getSession().beginTransaction();
    		
    		List<PreReqCand> preReqCandList = candidaturaSession.getPreRequisitosCandidato();
    		
    		if (!preReqCandList.isEmpty()) {
    			for (PreReqCand preReqCand : preReqCandList) {
    				if ("S".equals(preReqCand.getTablePreRequisitos().getTema())) {
    					if (preReqCand.getTableTemas() == null) {
    						obrigaTema = true;
    						break;
    					}
    				}
    			}
    		}
    		
    		if (!wasActive)
    			alratro.getSession().getTransaction().commit();
    	}

    	return obrigaTema;
    }
    
    /**
     * The next getCandidaturaSession call then builds and caches a new object, provided the user
     * is logged in.
     */
    public static void reloadCandidaturaSession(IDIFContext context) {
		// apagar o atributo da sessão, para voltar a construir o objecto
		context.getSession().getAttributes().remove(CANDIDATURA_SESSION_ID);
    }

    
}
