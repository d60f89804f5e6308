/*
 * Maps the one-row CONFIG_CSS table of candidacy-module settings as a JPA entity whose columns
 * have getters, while only the id has a setter. Callers read it through getInstance, which queries
 * the whole table through the ALRATRO data set and reduces the result to one entity. FK gives the
 * root of the query-path builder, which declares no relations of its own.
 */
package pt.bratevex.alratro.model.data.css;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Configuracao do modulo de candidaturas.
 */
@Entity
@Table(name = "CONFIG_CSS")
public class ConfigCss extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "MODO_PUB_RES_SERIACAO")
	private String modoPubResSeriacao;

	@Column(name = "PERMITE_MULTI_CAND_CURSO")
	private String permiteMultiCandCurso;

	@Column(name = "UTILIZAR_NOTAS_POR_CURSO")
	private String utilizarNotasPorCurso;

	@Column(name = "CRIA_FICHA_NOVA_FASE")
	private String criaFichaNovaFase;

	/**
	 * TIMESTAMP keeps the time of day as well as the date, so these two values compare at
	 * time-of-day precision, not by whole days.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_INI_JURI")
	private Date dateIniJuri;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_FIN_JURI")
	private Date dateFinJuri;

	@Column(name = "SIT_ATRIB_APOS_CAND_EXP")
	private Long sitAtribAposCandExp;

	@Column(name = "ATIVAR_SIT_PRIORIDADE")
	private String ativarSitPrioridade;

	/** The single row (a configuration table). */
	public static ConfigCss getInstance() throws DataSetException {
		// The query has no filter, so the whole table is the result that singleValue reduces to
		// one entity; errors from the data set layer reach the caller as DataSetException.
		return ALRATROFactory.dataSet(ConfigCss.class).query().singleValue();
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getModoPubResSeriacao() {
		return modoPubResSeriacao;
	}

	public String getPermiteMultiCandCurso() {
		return permiteMultiCandCurso;
	}

	public String getUtilizarNotasPorCurso() {
		return utilizarNotasPorCurso;
	}

	public String getCriaFichaNovaFase() {
		return criaFichaNovaFase;
	}

	public Date getDateIniJuri() {
		return dateIniJuri;
	}

	public Date getDateFinJuri() {
		return dateFinJuri;
	}

	public Long getSitAtribAposCandExp() {
		return sitAtribAposCandExp;
	}

	public String getAtivarSitPrioridade() {
		return ativarSitPrioridade;
	}

	/**
	 * A Relations with a null path is the root from which query paths on this entity are built.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}
	}
}
