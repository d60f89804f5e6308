/*
 * Holds in memory, per language, the application periods from PERIODOS_CANDIDATURA that have an
 * end date of today or later, with institution, regime and course names in Portuguese or
 * translated to English. Rows are loaded only in getInstance, which runs one Oracle query and
 * stores the new instance in a static map keyed by whether the language is Portuguese. The list
 * getters filter those rows in memory by institution, regime or course code, without going back to
 * the database. invalidateCache empties the map, so the next getInstance for each language
 * reloads.
 */
package pt.bratevex.alratro.entities.css.home;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.alratro.ISIGESInstanceInitializer;
import pt.bratevex.dif.dem.annotations.alratro.InjectALRATRO;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.ListDataSet;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.model.sql.SQLDialect;
import pt.bratevex.dif.startup.DIFStartupConfiguration;
import pt.bratevex.alratro.config.ICSSCache;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.utils.common.StringUtils;

/**
 * One static instance per language (Portuguese, or the English translations), each with its rows, is
 * shared by every caller. Each getter returns null until the rows have loaded.
 */
public class CalendarioCandidaturaCache implements ICSSCache {

	/**
	 * The key is true for "PT" in any case and false for any other language, null included. Both
	 * getInstance and invalidateCache touch it only while holding the class lock.
	 */
	private	static Map<Boolean, CalendarioCandidaturaCache>	instances 				= new HashMap<Boolean, CalendarioCandidaturaCache>();
	/**
	 * Assigned once, in getInstance, before the instance is published. Every getter builds its
	 * in-memory query on it.
	 */
	private ListDataSet<GenericBeanAttributes>			listaGeralPeriodos;

	@Context
	protected IDIFContext 								context;
	
	@InjectALRATRO
	protected ISIGESInstance 							alratro;
		
	/**
	 * Starts at construction time, and getInstance adds the configured minutes to it, so it holds
	 * the expiry moment.
	 */
	private Calendar 									dateLastInstance 			= Calendar.getInstance();
	
	/**
	 * The whole load runs under the class lock, so callers for either language wait while one
	 * query runs.
	 */
	public static synchronized CalendarioCandidaturaCache getInstance(String currentLanguage) throws Exception {

		Calendar 				now 			= Calendar.getInstance();
		// "pt" and "Pt" both give true, while "en", "es" or null give false and share the English
		// instance.
		Boolean					portugues		= "PT".equalsIgnoreCase(currentLanguage);
		CalendarioCandidaturaCache instance 	= instances.get(portugues);
		
		// The language's cache is rebuilt in developer mode, when it has no instance (including after
		// invalidateCache), and once the stored expiry time has passed.
		if (DIFStartupConfiguration.getDeveloperMode() || instance == null || instance.dateLastInstance.before(now)) {

			// The database session comes from an ALRATRO instance looked up in the IoC registry
			// with a null argument, not from the instance fields.
			ISIGESInstanceInitializer alratroInitializer = (ISIGESInstanceInitializer) DIFIoCRegistry.getRegistry().getImplementation(ISIGESInstanceInitializer.class);
			
			ISIGESInstance			  alratro 		   = alratroInitializer.getALRATROInstance(null);
			
			CalendarioCandidaturaCache tempInstance 	= new CalendarioCandidaturaCache();
			
			// With a setting of 30, an instance built at 10:00 expires at 10:30, and the first
			// getInstance after that rebuilds it.
			tempInstance.dateLastInstance.add(Calendar.MINUTE, CSSConfiguration.getInstance().getTempoCacheRegimes().intValue());

			//-----------------------------------------------------------------------------
			// Garantir que a transaction esta activa antes de efectuar a pesquisa
			//
			boolean	transactionActive = alratro.getSession().getTransaction().isActive();

			// A transaction is opened here only when none is active, and only such a transaction
			// is committed or rolled back below; an active one is left to its owner.
			if (!transactionActive) {
				alratro.getSession().beginTransaction();
			}
			try {
			
			StringBuffer	sql = new StringBuffer();

			sql.append("SELECT DISTINCT\n");
			// In Portuguese, names come from the CALC and MANU_CSS functions. In English, the
			// institution, regime and course names come from DEVOLVE_TRADUCAO with 'EN'. NM_EDICAO
			// uses the same function in both languages.
			if ("PT".equalsIgnoreCase(currentLanguage)) {
				sql.append("       ID_PERIODO,\n");
				sql.append("       CD_INSTITUICAO,\n");
				sql.append("       UPPER(CALC.DEVOLVE_DS_INSTITUIC(CD_INSTITUICAO)) NM_INSTITUICAO,\n");
				sql.append("       CD_REG_CAND,\n");
				sql.append("       UPPER(MANU_CSS.DEVOLVE_DS_TBREG_CAND(CD_REG_CAND)) DS_REG_CAND,\n");
				sql.append("       CD_CURSO,\n");
				sql.append("       UPPER(MANU_CSS.DEVOLVE_NM_CURSO_CAND(CD_CURSO)) NM_CURSO,\n");
				sql.append("       EDICAO_ID, UPPER(MANU_CSS.DEVOLVE_NM_EDICAO_CURSO(EDICAO_ID)) NM_EDICAO, \n");
				sql.append("       CASE\n");
				sql.append("       WHEN EDICAO_ID IS NULL THEN NULL\n");
				sql.append("       ELSE UPPER(MANU_CSS.DEVOLVE_NM_EDICAO_CURSO(EDICAO_ID)) || ' (' || UPPER(MANU_CSS.DEVOLVE_NM_CURSO_CAND(CD_CURSO)) || ')'\n");
				sql.append("       END DS_EDICAO_CURSO\n");
			} else {				
				sql.append("       ID_PERIODO,\n");
				sql.append("       CD_INSTITUICAO,\n");
            	sql.append("       UPPER(MANU_ALRATRO.DEVOLVE_TRADUCAO('ALRATRO', 'T_TBINSTITUIC', 'DS_INSTITUIC',\n");
            	sql.append("                                         'EN', CD_INSTITUICAO,\n");
            	sql.append("                                         NULL, NULL, NULL, NULL)) NM_INSTITUICAO,\n");
            	sql.append("       CD_REG_CAND,\n");
            	sql.append("       UPPER(MANU_ALRATRO.DEVOLVE_TRADUCAO('CSS', 'T_TBREG_CAND', 'DS_REG_CAND',\n");
            	sql.append("                                         'EN', CD_REG_CAND,\n");
            	sql.append("                                         NULL, NULL, NULL, NULL)) DS_REG_CAND,\n");
            	sql.append("       CD_CURSO,\n");
            	sql.append("       UPPER(MANU_ALRATRO.DEVOLVE_TRADUCAO('CSS', 'T_CURSO_CAND', 'NM_CURSO',\n");
            	sql.append("                                         'EN', CD_CURSO,\n");
            	sql.append("                                         NULL, NULL, NULL, NULL)) NM_CURSO,\n");
            	sql.append("       EDICAO_ID, UPPER(MANU_CSS.DEVOLVE_NM_EDICAO_CURSO(EDICAO_ID)) NM_EDICAO,\n");
            	// In this branch DS_EDICAO_CURSO is null when either the edition or the course is
            	// null.
            	sql.append("       CASE WHEN EDICAO_ID IS NULL OR CD_CURSO IS NULL THEN NULL\n");
        		sql.append("       ELSE UPPER(MANU_CSS.DEVOLVE_NM_EDICAO_CURSO(EDICAO_ID)) || ' (' || UPPER(MANU_ALRATRO.DEVOLVE_TRADUCAO('CSS', 'T_CURSO_CAND', 'NM_CURSO', 'EN', CD_CURSO, NULL, NULL, NULL, NULL))  || ')' END DS_EDICAO_CURSO  \n");
			}
			        	
			sql.append("FROM   PERIODOS_CANDIDATURA\n");

			// TRUNC drops the time of day, so a period ending today still matches. NVL turns a
			// null date into yesterday, so a null DT_FIM_FORM, DT_FIN_FIXACAO or DT_FIN_RECLAMA
			// never keeps a row.
			sql.append("WHERE ((DT_FIM                                >= TRUNC(SYSDATE)) OR\n");
			sql.append("       (NVL(DT_FIM_FORM,    TRUNC(SYSDATE-1)) >= TRUNC(SYSDATE)) OR\n");
			sql.append("       (NVL(DT_FIN_FIXACAO, TRUNC(SYSDATE-1)) >= TRUNC(SYSDATE)) OR\n");
			sql.append("       (NVL(DT_FIN_RECLAMA, TRUNC(SYSDATE-1)) >= TRUNC(SYSDATE)))\n");
						
			// The configured value is appended verbatim inside the IN list, so it must already be
			// a valid SQL list such as 1, 2. When it is empty, no institution filter applies.
			if (StringUtils.isNotEmpty(CSSConfiguration.getInstance().getInstituicoesAFiltrarParaNovasCandidaturas())) {
				sql.append("AND  CD_INSTITUICAO IN (" + CSSConfiguration.getInstance().getInstituicoesAFiltrarParaNovasCandidaturas() + ")\n");
			}
			sql.append("ORDER BY CD_INSTITUICAO, CD_REG_CAND, CD_CURSO\n");

			SQLDataSet ds = new SQLDataSet(alratro.getSession(),sql.toString(), SQLDialect.ORACLE);
			
			// All matching rows are copied into a ListDataSet with ID_PERIODO as the key column,
			// and the getters read only from this copy.
			tempInstance.listaGeralPeriodos	= new ListDataSet<GenericBeanAttributes>(GenericBeanAttributes.class, "ID_PERIODO", ds.query().asList());

			// The map is updated only after the query succeeds, so a failed load leaves the
			// previous entry, expired or not, in place.
			instance 	= tempInstance;
			instances.put(portugues, instance);

			if (!transactionActive) {
				alratro.getSession().getTransaction().commit();
			}
			} catch (Exception e) {
				// The exception is rethrown after the rollback, so the caller gets no instance.
				if (!transactionActive) {
					alratro.getSession().getTransaction().rollback();
				}
				throw e;
			}
			
		}


		return instance;

	}

	/**
	 * Returns null when no rows are loaded or either filter is null. The query itself matches on
	 * CD_INSTITUICAO and CD_REG_CAND.
	 */
	public List<GenericBeanAttributes> getListaCursos(String filtroInstituicao, String filtroRegimeCandidatura) throws DataSetException {
		
		if (listaGeralPeriodos != null) {

			if (filtroInstituicao != null && filtroRegimeCandidatura != null) {

				Query <GenericBeanAttributes> query = listaGeralPeriodos.query();
				query.setDistinct(true);
				query.equals("CD_INSTITUICAO", filtroInstituicao);
				query.equals("CD_REG_CAND", filtroRegimeCandidatura);
				query.addField("CD_CURSO");
				query.addField("NM_CURSO");
				// The order is descending, so course codes 10, 5 and 2 are listed in that order.
				query.sortBy("CD_CURSO", SortMode.DESCENDING);
				
				return query.asList();
				
			}
		}	
		
		return null;
		
	}
	
	/**
	 * Returns null when no rows are loaded or filtroCurso is null. Matching is on CD_CURSO alone,
	 * so editions of the same course across institutions and regimes are merged.
	 */
	public List<GenericBeanAttributes> getListaEdicoes(String filtroCurso) throws DataSetException {

		HashMap<String,String>	edicoes = new HashMap<String,String>();

		if (listaGeralPeriodos != null) {

			if (filtroCurso != null) {

				Query <GenericBeanAttributes> query = listaGeralPeriodos.query();
				query.setDistinct(true);
				query.equals("CD_CURSO", filtroCurso);
				query.addField("EDICAO_ID");
				query.addField("NM_EDICAO");
				query.sortBy("EDICAO_ID", SortMode.DESCENDING);
				
				return query.asList();
				

			}		
		}
		
		return null;
	}
	
	/**
	 * Lists the distinct institutions across all loaded rows, highest code first.
	 */
	public List<GenericBeanAttributes> getListaInstituicoes() throws DataSetException {

		if (listaGeralPeriodos != null) {

			Query <GenericBeanAttributes> query = listaGeralPeriodos.query();
			query.setDistinct(true);
			query.addField("CD_INSTITUICAO");
			query.addField("NM_INSTITUICAO");
			query.sortBy("CD_INSTITUICAO", SortMode.DESCENDING);
			
			return query.asList();
			
		}
		
		return null;
	}
	
	/**
	 * Returns null when no rows are loaded or filtroInstituicao is null. Otherwise it lists the
	 * distinct regimes of that institution, highest code first.
	 */
	public List<GenericBeanAttributes> getListaRegimes(String filtroInstituicao) throws DataSetException {

		if (listaGeralPeriodos != null) {

			if (filtroInstituicao != null) {

				Query <GenericBeanAttributes> query = listaGeralPeriodos.query();
				query.setDistinct(true);
				query.equals("CD_INSTITUICAO", filtroInstituicao);
				query.addField("CD_REG_CAND");
				query.addField("DS_REG_CAND");
				query.sortBy("CD_REG_CAND", SortMode.DESCENDING);
				
				return query.asList();

			}		
		}


		return null;
	}

	@Override
	public boolean invalidateCache() {
		// The instances are dropped; the next getInstance of each language rebuilds its rows.
		synchronized (CalendarioCandidaturaCache.class) {
			instances.clear();
		}
		// Reports success unconditionally, since clearing the map cannot fail.
		return true;
	}



}
