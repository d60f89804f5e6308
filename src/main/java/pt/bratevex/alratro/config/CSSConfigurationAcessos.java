/*
 * Holds the access code of each CSSnet back office action as one String property per action, read
 * from the configuration stored under id CSSnetAcessos, section Config/Acessos. getInstance asks
 * the IoC registry for the IConfigurations implementation and has it build and fill a
 * CSSConfigurationAcessos from the stored settings. It then keeps that object in a static field,
 * so every caller in the JVM shares one instance. Each getter carries the action's default and its
 * list of allowed codes with their labels, and each setter stores the value as given.
 */
package pt.bratevex.alratro.config;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.annotations.ConfigDefault;
import pt.bratevex.utils.config.annotations.ConfigID;
import pt.bratevex.utils.config.annotations.ConfigIgnore;
import pt.bratevex.utils.config.annotations.ConfigLOVValues;
import pt.bratevex.utils.config.annotations.ConfigSectionID;
import pt.bratevex.utils.config.annotations.ConfigVirtualPathForNode;

/**
 * Who may use each back office action of CSSnet: "T" everyone, "J" only the jury (teachers), "F" only the staff,
 * "I" nobody.
 */
@ConfigID("CSSnetAcessos")
@ConfigSectionID("Config/Acessos")
@ConfigVirtualPathForNode("ALRATRO/CSSnet")
public class CSSConfigurationAcessos {

	/**
	 * Null until the first successful getInstance call, then the shared instance that every later
	 * call returns.
	 */
	private static CSSConfigurationAcessos configuration = null;

	/**
	 * One code per action; each stays null on a bare instance until the configuration reading or a
	 * setter fills it, and no setter checks the code against the listed values.
	 */
	private String acessoAceitarDocumento;
	private String acessoAvaliacaoCandidatosCursos;
	private String acessoCalculoMetodoAlternativo;
	private String acessoCandidatosCursos;
	private String acessoConfiguracaoCursos;
	private String acessoExcluirCursoProcessoSeriacao;
	private String acessoExcluirUCIProcessoSeriacao;
	private String acessoFechoAvaliacaoCandidato;
	private String acessoIncluirCursoProcessoSeriacao;
	private String acessoIncluirUCIProcessoSeriacao;
	private String acessoMarcarCandidatoAptoParaSeriacao;
	private String acessoMarcarCandidatoNaoAptoParaSeriacao;
	private String acessoNaoAceitarDocumento;
	private String acessoNaoValidarDocumento;
	private String acessoPreRequisitosCursos;
	private String acessoProcessoSeriacao;
	private String acessoReporSituacao;
	private String acessoReposicaoProcessoSeriacao;
	private String acessoResultadoSeriacao;
	private String acessoValidarDocumento;

	/**
	 * Static lookup rather than a setting, so it carries ConfigIgnore unlike the property getters
	 * below.
	 */
	@ConfigIgnore
	public static CSSConfigurationAcessos getInstance() throws ConfigurationException {
		// The configuration is read once; if readConfiguration throws, the ConfigurationException
		// reaches the caller, the field stays null and the next call tries again.
		if (configuration == null) {
			// The class object tells the reader which annotated bean to build, so the ConfigID,
			// section and path on this class pick the stored settings.
			configuration = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class).readConfiguration(CSSConfigurationAcessos.class);
		}
		return configuration;
	}

	/**
	 * Default T grants the action to everyone when no code is stored; all twenty getters carry
	 * this same default and the same four codes T, J, F and I.
	 */
	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoAceitarDocumento() {
		return acessoAceitarDocumento;
	}

	/**
	 * Setters let the configuration reading, or a caller, put a code in place; changing the shared
	 * instance changes it for every caller.
	 */
	public void setAcessoAceitarDocumento(String acessoAceitarDocumento) {
		this.acessoAceitarDocumento = acessoAceitarDocumento;
	}

	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoAvaliacaoCandidatosCursos() {
		return acessoAvaliacaoCandidatosCursos;
	}

	public void setAcessoAvaliacaoCandidatosCursos(String acessoAvaliacaoCandidatosCursos) {
		this.acessoAvaliacaoCandidatosCursos = acessoAvaliacaoCandidatosCursos;
	}

	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoCalculoMetodoAlternativo() {
		return acessoCalculoMetodoAlternativo;
	}

	public void setAcessoCalculoMetodoAlternativo(String acessoCalculoMetodoAlternativo) {
		this.acessoCalculoMetodoAlternativo = acessoCalculoMetodoAlternativo;
	}

	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoCandidatosCursos() {
		return acessoCandidatosCursos;
	}

	public void setAcessoCandidatosCursos(String acessoCandidatosCursos) {
		this.acessoCandidatosCursos = acessoCandidatosCursos;
	}

	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoConfiguracaoCursos() {
		return acessoConfiguracaoCursos;
	}

	public void setAcessoConfiguracaoCursos(String acessoConfiguracaoCursos) {
		this.acessoConfiguracaoCursos = acessoConfiguracaoCursos;
	}

	/**
	 * Excluding and including a course in the seriation process are separate settings, so each can
	 * go to a different group, and the same holds for a UCI.
	 */
	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoExcluirCursoProcessoSeriacao() {
		return acessoExcluirCursoProcessoSeriacao;
	}

	public void setAcessoExcluirCursoProcessoSeriacao(String acessoExcluirCursoProcessoSeriacao) {
		this.acessoExcluirCursoProcessoSeriacao = acessoExcluirCursoProcessoSeriacao;
	}

	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoExcluirUCIProcessoSeriacao() {
		return acessoExcluirUCIProcessoSeriacao;
	}

	public void setAcessoExcluirUCIProcessoSeriacao(String acessoExcluirUCIProcessoSeriacao) {
		this.acessoExcluirUCIProcessoSeriacao = acessoExcluirUCIProcessoSeriacao;
	}

	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoFechoAvaliacaoCandidato() {
		return acessoFechoAvaliacaoCandidato;
	}

	public void setAcessoFechoAvaliacaoCandidato(String acessoFechoAvaliacaoCandidato) {
		this.acessoFechoAvaliacaoCandidato = acessoFechoAvaliacaoCandidato;
	}

	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoIncluirCursoProcessoSeriacao() {
		return acessoIncluirCursoProcessoSeriacao;
	}

	public void setAcessoIncluirCursoProcessoSeriacao(String acessoIncluirCursoProcessoSeriacao) {
		this.acessoIncluirCursoProcessoSeriacao = acessoIncluirCursoProcessoSeriacao;
	}

	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoIncluirUCIProcessoSeriacao() {
		return acessoIncluirUCIProcessoSeriacao;
	}

	public void setAcessoIncluirUCIProcessoSeriacao(String acessoIncluirUCIProcessoSeriacao) {
		this.acessoIncluirUCIProcessoSeriacao = acessoIncluirUCIProcessoSeriacao;
	}

	/**
	 * Marking a candidate fit and marking one unfit for seriation are kept apart, so one group may
	 * be allowed only one of them.
	 */
	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoMarcarCandidatoAptoParaSeriacao() {
		return acessoMarcarCandidatoAptoParaSeriacao;
	}

	public void setAcessoMarcarCandidatoAptoParaSeriacao(String acessoMarcarCandidatoAptoParaSeriacao) {
		this.acessoMarcarCandidatoAptoParaSeriacao = acessoMarcarCandidatoAptoParaSeriacao;
	}

	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoMarcarCandidatoNaoAptoParaSeriacao() {
		return acessoMarcarCandidatoNaoAptoParaSeriacao;
	}

	public void setAcessoMarcarCandidatoNaoAptoParaSeriacao(String acessoMarcarCandidatoNaoAptoParaSeriacao) {
		this.acessoMarcarCandidatoNaoAptoParaSeriacao = acessoMarcarCandidatoNaoAptoParaSeriacao;
	}

	/**
	 * Accepting and not accepting a document, as validating and not validating one, are four
	 * independent settings.
	 */
	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoNaoAceitarDocumento() {
		return acessoNaoAceitarDocumento;
	}

	public void setAcessoNaoAceitarDocumento(String acessoNaoAceitarDocumento) {
		this.acessoNaoAceitarDocumento = acessoNaoAceitarDocumento;
	}

	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoNaoValidarDocumento() {
		return acessoNaoValidarDocumento;
	}

	public void setAcessoNaoValidarDocumento(String acessoNaoValidarDocumento) {
		this.acessoNaoValidarDocumento = acessoNaoValidarDocumento;
	}

	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoPreRequisitosCursos() {
		return acessoPreRequisitosCursos;
	}

	public void setAcessoPreRequisitosCursos(String acessoPreRequisitosCursos) {
		this.acessoPreRequisitosCursos = acessoPreRequisitosCursos;
	}

	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoProcessoSeriacao() {
		return acessoProcessoSeriacao;
	}

	public void setAcessoProcessoSeriacao(String acessoProcessoSeriacao) {
		this.acessoProcessoSeriacao = acessoProcessoSeriacao;
	}

	/**
	 * Resetting a candidate's situation is distinct from resetting the seriation process, which
	 * has its own setting below.
	 */
	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoReporSituacao() {
		return acessoReporSituacao;
	}

	public void setAcessoReporSituacao(String acessoReporSituacao) {
		this.acessoReporSituacao = acessoReporSituacao;
	}

	/**
	 * Governs resetting the seriation process as a whole, apart from the process action itself and
	 * from viewing its result.
	 */
	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoReposicaoProcessoSeriacao() {
		return acessoReposicaoProcessoSeriacao;
	}

	public void setAcessoReposicaoProcessoSeriacao(String acessoReposicaoProcessoSeriacao) {
		this.acessoReposicaoProcessoSeriacao = acessoReposicaoProcessoSeriacao;
	}

	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoResultadoSeriacao() {
		return acessoResultadoSeriacao;
	}

	public void setAcessoResultadoSeriacao(String acessoResultadoSeriacao) {
		this.acessoResultadoSeriacao = acessoResultadoSeriacao;
	}

	/**
	 * Validating a document pairs with the not-validating setting above; both default to T like
	 * the rest.
	 */
	@ConfigDefault("T")
	@ConfigLOVValues("T=Todos,J=Júri,F=Funcionários,I=Ninguém")
	public String getAcessoValidarDocumento() {
		return acessoValidarDocumento;
	}

	public void setAcessoValidarDocumento(String acessoValidarDocumento) {
		this.acessoValidarDocumento = acessoValidarDocumento;
	}
}
