/*
 * Caches the candidature periods open today and the candidature regimes they use, as a singleton
 * that getInstance rebuilds when it expires. A rebuild queries PeriodosCandidatura, optionally
 * limited to configured institutions, and in one pass derives a flag for each configured regime
 * code, the ordered distinct active regimes, and a static map from regime code to its activo
 * value. invalidateCache drops the instance, so the next getInstance rebuilds it.
 * isRegimeCandidaturaActive reads the static map, which is replaced together with the instance on
 * each rebuild.
 */
package pt.bratevex.alratro.entities.css.home;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.annotations.alratro.ISIGESInstanceInitializer;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.Filter;
import pt.bratevex.dif.model.dataset.FilterType;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.startup.DIFStartupConfiguration;
import pt.bratevex.alratro.ALRATROException;
import pt.bratevex.alratro.config.ICSSCache;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.alratro.model.data.css.PeriodosCandidatura;
import pt.bratevex.alratro.model.data.css.TableRegCand;
import pt.bratevex.alratro.config.CSSConfiguration;
import pt.bratevex.utils.common.DateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigurationException;

public class RegimeCandidaturaActivos
    implements
    ICSSCache {

	/**
	 * The current snapshot; getInstance assigns it only after the whole loop over the periods has
	 * finished.
	 */
	private static RegimeCandidaturaActivos instance=null;
	/**
	 * Static and volatile because isRegimeCandidaturaActive reads it without taking the class
	 * lock.
	 */
	private static volatile Map<Long,Boolean> regimesActivo;

	/**
	 * Static synchronized, so one thread rebuilds at a time. Example: with getTempoCacheRegimes =
	 * 30, an instance built at 10:00 is rebuilt by the first call after 10:30, and on every call
	 * in developer mode.
	 */
	public static synchronized RegimeCandidaturaActivos getInstance() throws ALRATROException, DataSetException, ConfigurationException {
		Calendar now = Calendar.getInstance();
		// Validate instance
		if (DIFStartupConfiguration.getDeveloperMode() || instance==null || instance.dateLastInstance.before(now)) {
			ISIGESInstance alratro = DIFIoCRegistry.getRegistry().getImplementation(ISIGESInstanceInitializer.class).getALRATROInstance(null);
			// create the new instance
			RegimeCandidaturaActivos tempInstance=new RegimeCandidaturaActivos();
			// associate to the instance a new date interval to be updated
			tempInstance.dateLastInstance.add(Calendar.MINUTE, CSSConfiguration.getInstance().getTempoCacheRegimes().intValue());
			// If the caller already has an active transaction, it is reused and left alone;
			// otherwise this method opens one and must end it.
			boolean flagKeepTrasaction = alratro.getSession().getTransaction().isActive();
			if(!flagKeepTrasaction) {
				alratro.getSession().beginTransaction();
			}
			try {
			Query<PeriodosCandidatura> queryPeriodos = alratro.getCSS().getPeriodosCandidaturaDataSet().query();
			queryPeriodos.addJoin(PeriodosCandidatura.FK().tableRegCand(), JoinType.NORMAL);
			queryPeriodos.addJoin(PeriodosCandidatura.FK().cursoCand(), JoinType.LEFT_OUTER_JOIN);
			queryPeriodos.addJoin(PeriodosCandidatura.FK().tableInstituic(), JoinType.LEFT_OUTER_JOIN);
			// These two filters keep periods open today, inclusive at both ends, with today's date
			// passed as a string from DateUtils.dateToString.
			queryPeriodos.addFilter(new Filter("dateInicio", FilterType.LESSER_OR_EQUALS_THAN, DateUtils.dateToString(new Date())));
			queryPeriodos.addFilter(new Filter("dateFim", FilterType.GRATER_OR_EQUALS_THAN, DateUtils.dateToString(new Date())));

			// Adicionar filtro de instituicoes a mostrar
			if(StringUtils.isNotEmpty(CSSConfiguration.getInstance().getInstituicoesAFiltrarParaNovasCandidaturas())) {
				queryPeriodos.addFilter(new Filter(PeriodosCandidatura.FK().tableInstituic().CODEINSTITUIC(), FilterType.IN, CSSConfiguration.getInstance().getInstituicoesAFiltrarParaNovasCandidaturas()));
			}
			
			// This order decides which period is met first for each regime, and so the order of
			// listaRegimesCandidatura.
			queryPeriodos.sortBy("dateInicio", SortMode.ASCENDING);
			queryPeriodos.sortBy(PeriodosCandidatura.FK().tableLectivo().CODELECTIVO(), SortMode.DESCENDING);
			queryPeriodos.sortBy(PeriodosCandidatura.FK().tableRegCand().DESCREGCAND(), SortMode.ASCENDING);
			List<PeriodosCandidatura> cacheLista = queryPeriodos.asList();
			List<Long> listaCodigosRegimes = new ArrayList<Long>();
			List<TableRegCand> listaRegimesCandidatura = new ArrayList<TableRegCand>();
			// Counts distinct regimes whose activo is "S"; an inactive code is never added to
			// listaCodigosRegimes, so it is checked again but never counted.
			Integer totalRegimes = 0;
			tempInstance.setCacheLista(cacheLista);
			// This map is static and shared by every instance. It is filled here and replaced
			// together with the new instance.
			Map<Long,Boolean> tempRegimesActivo = new HashMap<Long,Boolean>();
			for(PeriodosCandidatura periodoCandidatura : cacheLista) {
				if (!listaCodigosRegimes.contains(periodoCandidatura.getTableRegCand().getCodeRegCand())){
					TableRegCand tableRegCand = periodoCandidatura.getTableRegCand();
					if ("S".equals(tableRegCand.getActivo())) {
						// Starts true and stays true only while every active regime has a null or
						// empty descritivo. Example: regimes A (no text) and B ("x") give true
						// after A, then false after B.
						tempInstance.setRegimesNaoTemDescritivo(tempInstance.getRegimesNaoTemDescritivo() && ((tableRegCand.getDescritivo() == null) || ("".equals(tableRegCand.getDescritivo()))));
						listaRegimesCandidatura.add(tableRegCand);
						listaCodigosRegimes.add(tableRegCand.getCodeRegCand());
						totalRegimes++;
					}
				}

				// Each flag below ORs in whether this period's regime code equals the configured
				// code. It is set for any open period with that code, whatever the regime's activo
				// value.
				Long codeRegimeCandidatura = periodoCandidatura.getTableRegCand().getCodeRegCand();
				tempInstance.setCETActive(tempInstance.getCETActive() || codeRegimeCandidatura.equals(CSSConfiguration.getInstance().getRegimeCandidatoCET()));
				tempInstance.setGreater23Active(tempInstance.getGreater23Active() || codeRegimeCandidatura.equals(CSSConfiguration.getInstance().getRegimeMaior23Anos()));
				tempInstance.setMudancaActive(tempInstance.getMudancaActive() || codeRegimeCandidatura.equals(CSSConfiguration.getInstance().getRegimeMudanca()));
				tempInstance.setOutrosActive(tempInstance.getOutrosActive() || codeRegimeCandidatura.equals(CSSConfiguration.getInstance().getRegimeOutro()));
				tempInstance.setReIngressoActive(tempInstance.getReIngressoActive() || codeRegimeCandidatura.equals(CSSConfiguration.getInstance().getRegimeReingresso()));
				tempInstance.setTitularCETActive(tempInstance.getTitularCETActive() || codeRegimeCandidatura.equals(CSSConfiguration.getInstance().getRegimeTitularCET()));
				tempInstance.setTitularEnsinoSupActive(tempInstance.getTitularEnsinoSupActive() || codeRegimeCandidatura.equals(CSSConfiguration.getInstance().getRegimeTitularCursoMedSup()));
				tempInstance.setTranferenciaActive(tempInstance.getTranferenciaActive() || codeRegimeCandidatura.equals(CSSConfiguration.getInstance().getRegimeTransferencia()));
				tempInstance.setYear12Active(tempInstance.getYear12Active() || codeRegimeCandidatura.equals(CSSConfiguration.getInstance().getRegime12Ano()));
				// Records activo for every code seen, inactive ones included; a repeated code is
				// written again with its regime's value.
				tempRegimesActivo.put(codeRegimeCandidatura, "S".equals(periodoCandidatura.getTableRegCand().getActivo()));
			}
			tempInstance.setListaCodigoRegimesActivos(listaCodigosRegimes);
			tempInstance.setTotalRegimesActivos(totalRegimes);
			tempInstance.setListaRegimesCandidatura(listaRegimesCandidatura);
			// The map and the instance are published before the commit below.
			regimesActivo = tempRegimesActivo;
			instance = tempInstance;
			if(!flagKeepTrasaction) {
				alratro.getSession().getTransaction().commit();
			}
			} finally {
				// Reached after a commit or an exception; an owned transaction that is still
				// active, because commit was not reached, is rolled back here.
				if(!flagKeepTrasaction && alratro.getSession().getTransaction().isActive()) {
					alratro.getSession().getTransaction().rollback();
				}
			}
		}
		return instance;
	}

	private Boolean CETActive = false;
	private Boolean OutrosActive = false;


	private List<PeriodosCandidatura> cacheLista = null;
	/**
	 * Set to the creation time; getInstance then moves it forward by the configured minutes to
	 * mark when the snapshot expires.
	 */
	private Calendar dateLastInstance = Calendar.getInstance();
	private Boolean greater23Active = false;
	private List<Long> listaCodigoRegimesActivos = null;

	/**
	 * Keyed by regime code; LinkedHashMap keeps insertion order, so the regimes come back in the
	 * query's sort order.
	 */
	private Map<Long,TableRegCand> listaRegimesCandidatura = new LinkedHashMap<Long,TableRegCand>();

	private Boolean mudancaActive = false;

	private Boolean reIngressoActive = false;
	private Boolean regimesNaoTemDescritivo = true;

	private Boolean titularCETActive = false;

	private Boolean titularEnsinoSupActive = false;

	/**
	 * Null until getInstance sets it after the loop.
	 */
	private Integer totalRegimesActivos = null;

	private Boolean tranferenciaActive = false;

	private Boolean year12Active = false;

	public Boolean getCETActive() {
		return CETActive;
	}

	public void setCETActive(Boolean active) {
		CETActive = active;
	}

	public List<PeriodosCandidatura> getCacheLista() {
		return cacheLista;
	}

	public void setCacheLista(List<PeriodosCandidatura> cacheLista) {
		this.cacheLista = cacheLista;
	}

	public Boolean getGreater23Active() {
		return greater23Active;
	}

	public void setGreater23Active(Boolean greater23Active) {
		this.greater23Active = greater23Active;
	}

	public List<Long> getListaCodigoRegimesActivos() {
		return listaCodigoRegimesActivos;
	}

	private void setListaCodigoRegimesActivos(List<Long> listaCodigoRegimesActivos) {
		this.listaCodigoRegimesActivos = listaCodigoRegimesActivos;
	}

	/**
	 * @return the listaRegimesCandidatura
	 */
	public List<TableRegCand> getListaRegimesCandidatura() {
		// A new list on each call, so changing it leaves the cached map untouched.
		return new ArrayList<TableRegCand>(this.listaRegimesCandidatura.values());
	}

	/**
	 * @param listaRegimesCandidatura the listaRegimesCandidatura to set
	 */
	private void setListaRegimesCandidatura(List<TableRegCand> listaRegimesCandidatura) {
		if(this.listaRegimesCandidatura == null) {
			this.listaRegimesCandidatura = new LinkedHashMap<Long, TableRegCand>();
		}
		// A repeated code replaces the stored regime but keeps its first position, as
		// LinkedHashMap does for an existing key.
		for(TableRegCand regCand : listaRegimesCandidatura) {
			this.listaRegimesCandidatura.put(regCand.getCodeRegCand(), regCand);
		}

	}

	/**
	 * @return the mudancaActive
	 */
	public Boolean getMudancaActive() {
		return mudancaActive;
	}

	/**
	 * @param mudancaActive the mudancaActive to set
	 */
	public void setMudancaActive(Boolean mudancaActive) {
		this.mudancaActive = mudancaActive;
	}

	/**
	 * @return the outrosActive
	 */
	public Boolean getOutrosActive() {
		return OutrosActive;
	}

	/**
	 * @param outrosActive the outrosActive to set
	 */
	public void setOutrosActive(Boolean outrosActive) {
		OutrosActive = outrosActive;
	}

	/**
	 * @return the reIngressoActive
	 */
	public Boolean getReIngressoActive() {
		return reIngressoActive;
	}

	/**
	 * @param reIngressoActive the reIngressoActive to set
	 */
	public void setReIngressoActive(Boolean reIngressoActive) {
		this.reIngressoActive = reIngressoActive;
	}
	
	/**
	 * Returns null for any code that is not among the active regimes of open periods.
	 */
	public TableRegCand getRegimeCandidaturaActivo(Long codeRegCand) {
		return listaRegimesCandidatura.get(codeRegCand);
	}

	/**
	 * @return the regimesNaoTemDescritivo
	 */
	public Boolean getRegimesNaoTemDescritivo() {
		return regimesNaoTemDescritivo;
	}

	/**
	 * @param regimesNaoTemDescritivo the regimesNaoTemDescritivo to set
	 */
	private void setRegimesNaoTemDescritivo(Boolean regimesNaoTemDescritivo) {
		this.regimesNaoTemDescritivo = regimesNaoTemDescritivo;
	}

	/**
	 * @return the titularCETActive
	 */
	public Boolean getTitularCETActive() {
		return titularCETActive;
	}

	/**
	 * @param titularCETActive the titularCETActive to set
	 */
	public void setTitularCETActive(Boolean titularCETActive) {
		this.titularCETActive = titularCETActive;
	}

	/**
	 * @return the titularEnsinoSupActive
	 */
	public Boolean getTitularEnsinoSupActive() {
		return titularEnsinoSupActive;
	}

	/**
	 * @param titularEnsinoSupActive the titularEnsinoSupActive to set
	 */
	public void setTitularEnsinoSupActive(Boolean titularEnsinoSupActive) {
		this.titularEnsinoSupActive = titularEnsinoSupActive;
	}

	/**
	 * @return the totalRegimesActivos
	 */
	public Integer getTotalRegimesActivos() {
		return totalRegimesActivos;
	}

	/**
	 * @param totalRegimesActivos the totalRegimesActivos to set
	 */
	private void setTotalRegimesActivos(Integer totalRegimesActivos) {
		this.totalRegimesActivos = totalRegimesActivos;
	}

	/**
	 * @return the tranferenciaActive
	 */
	public Boolean getTranferenciaActive() {
		return tranferenciaActive;
	}

	/**
	 * @param tranferenciaActive the tranferenciaActive to set
	 */
	public void setTranferenciaActive(Boolean tranferenciaActive) {
		this.tranferenciaActive = tranferenciaActive;
	}

	/**
	 * @return the year12Active
	 */
	public Boolean getYear12Active() {
		return year12Active;
	}

	/**
	 * @param year12Active the year12Active to set
	 */
	public void setYear12Active(Boolean year12Active) {
		this.year12Active = year12Active;
	}

	@Override
	public boolean invalidateCache() {
		// Uses the same class monitor as the static synchronized getInstance, so the reset cannot
		// interleave with a rebuild. regimesActivo is kept until the next rebuild replaces it.
		synchronized (RegimeCandidaturaActivos.class) {
			instance = null;
		}
		return true;
	}

	/**
	 * Reads the shared static map, not this instance. A null id, or a code with no open period,
	 * gives false.
	 */
	public Boolean isRegimeCandidaturaActive(Long regimeCandidaturaId) {
		if (regimeCandidaturaId != null) {
		  Boolean activo = regimesActivo.get(regimeCandidaturaId);
		  if (activo == null) {
		    return false;
		  } else {
		    // A code whose regime activo is not "S" is stored as false and ends up here.
		    return activo;
		  }
		}
		return false;
	}
}
