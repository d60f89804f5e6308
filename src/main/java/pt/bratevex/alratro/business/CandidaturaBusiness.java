package pt.bratevex.alratro.business;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.HibernateException;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.alratro.entities.css.home.RegimeCandidaturaActivos;
import pt.bratevex.alratro.model.data.css.ContigCurso;
import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.CursoInstituic;
import pt.bratevex.alratro.model.data.css.PeriodosCandidatura;
import pt.bratevex.alratro.model.data.css.PreReqCand;
import pt.bratevex.alratro.session.CandidaturaSession;
import pt.bratevex.alratro.users.CandidatoUser;
import pt.bratevex.alratro.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.common.DateUtils;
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

    /**
     * Whether a course application is possible: some regime other than the UCI and free-course regimes (which count
     * too when excluirRegimesEspeciais is false) has a period open today.
     */
    public static boolean getIsCandidaturaCursoPossible(IDIFContext context, boolean excluirRegimesEspeciais) throws DataSetException, ConfigurationException, ALRATROException {
    	for (Long regime : RegimeCandidaturaActivos.getInstance().getListaCodigoRegimesActivos())
    		if (!excluirRegimesEspeciais || (!regime.equals(CSSConfiguration.getInstance().getRegimeUCIs()) && !regime.equals(CSSConfiguration.getInstance().getRegimeCursosPorAnoCivil())))
    			return true;
    	return false;
    }

    /**
     * Whether an application to UCIs is possible: the configured UCI regime has a period open today and, when asked,
     * some course offers UCIs for it.
     */
    public static boolean getIsCandidaturaUCIPossible(IDIFContext context, CandidatoUser candidato, boolean verificarUCIs) throws DataSetException, ConfigurationException, ALRATROException {
    	Long regimeUCIs = CSSConfiguration.getInstance().getRegimeUCIs();
    	if (regimeUCIs == null || !RegimeCandidaturaActivos.getInstance().getListaCodigoRegimesActivos().contains(regimeUCIs))
    		return false;
    	return !verificarUCIs || checkUCIsAvailable(context, candidato);
    }

    /** Whether some course open today in the UCI regime offers UCIs in the period's year and institution. */
    public static boolean checkUCIsAvailable(IDIFContext context, CandidatoUser candidato) throws DataSetException, ConfigurationException, ALRATROException {
    	Long regimeUCIs = CSSConfiguration.getInstance().getRegimeUCIs();
    	for (PeriodosCandidatura periodo : RegimeCandidaturaActivos.getInstance().getCacheLista())
    		if (periodo.getTableRegCand().getCodeRegCand().equals(regimeUCIs) && periodo.getTableInstituic() != null)
    			for (CursoInstituic curso : getListaCursosCandidatura(periodo.getTableLectivo().getCodeLectivo(), regimeUCIs, periodo.getTableInstituic().getCodeInstituic(), null))
    				if (cursoHasUCIs(curso.getCursoCandId(), curso.getTableInstituicId(), periodo.getTableLectivo().getCodeLectivo()))
    					return true;
    	return false;
    }

    /**
     * The active public courses of the institution (only the given one, when given) that take applications today in
     * the regime and year: a period of the regime open today at the institution names no course or this one.
     */
    public static List<CursoInstituic> getListaCursosCandidatura(String codeLectivo, Long codeRegCand, Long codeInstituic, Long codeCurso) throws DataSetException {
    	Query<CursoInstituic> query = CursoInstituic.getDataSetInstance().query().equals("id.codeInstituic", codeInstituic).equals("activo", "S")
    			.equals(CursoInstituic.FK().cursoCand().PUBLICO(), "S");
    	if (codeCurso != null)
    		query.equals("id.codeCurso", codeCurso);
    	String today = DateUtils.dateToString(new Date());
    	List<CursoInstituic> result = new ArrayList<CursoInstituic>();
    	for (CursoInstituic curso : query.asList())
    		for (PeriodosCandidatura periodo : PeriodosCandidatura.getDataSetInstance().query().equals(PeriodosCandidatura.FK().tableRegCand().CODEREGCAND(), codeRegCand)
    				.equals(PeriodosCandidatura.FK().tableLectivo().CODELECTIVO(), codeLectivo).equals(PeriodosCandidatura.FK().tableInstituic().CODEINSTITUIC(), codeInstituic)
    				.lesserOrEqualsThan("dateInicio", today).graterOrEqualsThan("dateFim", today).asList())
    			if (periodo.getCursoCand() == null || periodo.getCursoCand().getCodeCurso().equals(curso.getCursoCandId())) {
    				result.add(curso);
    				break;
    			}
    	return result;
    }

    /**
     * Whether the course offers UCIs at the institution in the year: a public UCI course under it, active at the
     * institution, with places of the year open to online applications.
     */
    public static boolean cursoHasUCIs(Long codeCurso, Long codeInstituic, String codeLectivo) throws DataSetException {
    	for (CursoCand uci : CursoCand.getDataSetInstance().query().equals(CursoCand.FK().cursoCand().CODECURSO(), codeCurso).equals("uci", "S").equals("publico", "S").asList())
    		for (ContigCurso vagas : ALRATROFactory.dataSet(ContigCurso.class).query().equals("id.codeLectivo", codeLectivo).equals("id.codeCurso", uci.getCodeCurso())
    				.equals("id.codeInstituic", codeInstituic).equals("dispCandCssnet", "S").equals("cursoInstituic.activo", "S").asList())
    			if ((vagas.getNumberVagas() == null ? 0 : vagas.getNumberVagas()) + (vagas.getNumberSuplem() == null ? 0 : vagas.getNumberSuplem()) > 0)
    				return true;
    	return false;
    }
}
