/*
 * Holds the CSSnet application settings as one lazily created object: getInstance asks the
 * IConfigurations implementation found in DIFIoCRegistry to read this class, caches the result in
 * a static field, and returns that same object on later calls once the read has produced it. Each
 * setting is a private wrapper-typed field with a getter/setter pair, and most getters carry an
 * @ConfigDefault string, with @CustomTemplate labels on HTML template paths and @ConfigLOVValues
 * on coded choices. Two methods do more than pass a field through: getTempoCacheRegimes raises
 * values below 5 to 5, and isTipoGrauAvailable fills an empty degree-type list before a substring
 * test. Both write their result back into the shared instance, so every holder of it sees the
 * change.
 */
package pt.bratevex.alratro.config;

import pt.bratevex.dif.dem.annotations.CustomTemplate;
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
 * readConfiguration is handed only the class, so these three annotations are what tie it to the
 * CSSnet ID, the Config/General section and the ALRATRO/CSSnet node; they are string literals, so
 * renaming or moving the class leaves them unchanged.
 */
@ConfigID("CSSnet")
@ConfigSectionID("Config/General")
@ConfigVirtualPathForNode("ALRATRO/CSSnet")
public class CSSConfiguration {

	/**
	 * Shared cache for getInstance; it stays null until a read returns an object, and setters
	 * called on that object change what every later getInstance caller sees.
	 */
	private static CSSConfiguration configuration = null;
	
	/**
	 * Every setting uses a wrapper type (Boolean, Long, String), so a setting never set is null
	 * rather than false or 0, and unboxing it in a condition throws NullPointerException.
	 */
	private Boolean											abrirPrimeiroRegimeHomeDinamica;
	private Boolean                                         activarClassificacoes;
    private String                                          anonymousUserWarningMessageFilePath;
    private Boolean                                         CandidaturaMultiInstituicao;
	private String											comprovativoEmolumentos;
    private String                                          comprovativoTemplate;
	private String											disclaimer;
	private String											documentsFootNote;
	private String											documentsSecondFootNote;
    private String                                          emailRegistoCandidaturasAnonimas;
	private Boolean											escolhaLocalExame;
	private Boolean                                         escolhaRegimeFrequencia;
    private Boolean                                         formalizarCandidaturaComTodosDocumentosObrigatoriosEntregues;
	private String											imprimeEmolumentos;
	private String											imprimeEmolumentosDuplicado;
	private String											instituicoesAFiltrarParaNovasCandidaturas;
	private String											listaTipoGrausViaNormal;
	private String											messageDescNaoExistemNovasFases;
	private String											messageHomeInfoText;
	private String											messageStatusDescApto;
	private String											messageStatusDescConcluido;
	private String											messageStatusDescExportado;
	private String											messageStatusDescSup;
    private String                                          messageStatusFormalizada;
	private String                                          modoApresentacaoPaginaPrincipal;
	private Boolean                                         mostraColunasGrupoPreRequisito;
	private Boolean                                         mostrarIndiceWizard;
    private String                                          netpaUrl;
	private Long                                            notaMinimaProvacaoAutoPreRequisitos;
	private Boolean											percursoAcademicoOutras;
	private Long											regime12Ano;
    private Long                                            regimeCandidatoCET;
    private Long                                            regimeMaior23Anos;
	private Long											regimeMudanca;
    private Long                                            regimeOutro;
    private Long                                            regimeReingresso;
    private Long                                            regimeTitularCET;
	private Long                                            regimeTitularCursoMedSup;
	private Long                                            regimeTransferencia;
	private String 											registrationForm;
	private String 											registrationHelp;
	/**
	 * Read through getTempoCacheRegimes, which raises it to at least 5 and stores the raised value
	 * back here.
	 */
	private Long 											tempoCacheRegimes;
    private Boolean                                         validacaoDocumentosWizard;
	private String                                          warningMessageFilePath;
	private String                                          anoLetivoInformacoesCandidatura;
	private Boolean                                         candidatoPodePedirProtocoloSemEntregaDocumento;
	private Boolean                                         colapsarDatasCandidatura;
	private String                                          guardarResultadoSeriacao;
	private Boolean                                         informacoesCandidaturaFiltroContingente;
	private Boolean                                         obrigaAprovacaoAlteracoesDadosPessoais;
	private Boolean                                         obrigarPreenchimentoMotivoExclusao;
	private Boolean                                         outrasInformacoes;
	private Boolean                                         podePedirRequerimentos;
	private Long                                            regimeCursosPorAnoCivil;
	private Long                                            regimeUCIs;
	private String                                          resultadoSeriacaoPDFTemplate;
	private String                                          situacaoARepor;
	private String                                          situacaoFecharAvaliacao;
	private String                                          tipoCriacaoNomeUtilizador;
	private Boolean                                         showNews;

	@ConfigIgnore
	public static CSSConfiguration getInstance() throws ConfigurationException {
		
		// The read happens only while the cache is null: if readConfiguration throws
		// ConfigurationException, the field is not assigned and the exception reaches the caller,
		// so the next call tries the read again; a null result is retried the same way.
		if (configuration == null) {
			// The registry is consulted only on this first successful read; later calls never
			// touch it, so registering a different IConfigurations implementation afterwards does
			// not refresh the cached settings.
			configuration = ((IConfigurations) DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class)).readConfiguration(CSSConfiguration.class);
		}
		// Returns the cached object as it is now, including any changes made through its setters
		// since the read.
		return configuration;
	}

    /**
     * Defaults are always given as text: Boolean settings use true or false, Long settings use
     * numeric text such as 0 or 15.
     */
    @ConfigDefault("true")
    public Boolean getAbrirPrimeiroRegimeHomeDinamica() {
        return abrirPrimeiroRegimeHomeDinamica;
    }
    
    public void setAbrirPrimeiroRegimeHomeDinamica(Boolean abrirPrimeiroRegimeHomeDinamica) {
        this.abrirPrimeiroRegimeHomeDinamica = abrirPrimeiroRegimeHomeDinamica;
    }

    @ConfigDefault("false")
    public Boolean getActivarClassificacoes() {
        return activarClassificacoes;
    }

    public void setActivarClassificacoes(Boolean activarClassificacoes) {
        this.activarClassificacoes = activarClassificacoes;
    }
    
    @CustomTemplate("CSSnet | Anonymous user warning")
    @ConfigDefault("templates/anonymous_user_warning_message.html")
    public String getAnonymousUserWarningMessageFilePath() {
        return anonymousUserWarningMessageFilePath;
    }
    
    public void setAnonymousUserWarningMessageFilePath(String anonymousUserWarningMessageFilePath) {
        this.anonymousUserWarningMessageFilePath = anonymousUserWarningMessageFilePath;
    }

    @ConfigDefault("false")
    public Boolean getCandidaturaMultiInstituicao() {
        return CandidaturaMultiInstituicao;
    }

    public void setCandidaturaMultiInstituicao(Boolean candidaturaMultiInstituicao) {
        // Assigns without this because the field starts with a capital C and the parameter with a
        // lowercase c, so the names do not clash; renaming the parameter to match the field would
        // make this line assign the parameter to itself.
        CandidaturaMultiInstituicao = candidaturaMultiInstituicao;
    }

    @ConfigDefault("templates/comprovativoEmolumentos.jrxml")
    public String getComprovativoEmolumentos() {
        return comprovativoEmolumentos;
    }

    public void setComprovativoEmolumentos(String comprovativoEmolumentos) {
        this.comprovativoEmolumentos = comprovativoEmolumentos;
    }

    @ConfigDefault("templates/comprovativoCSS.jrxml")
    public String getComprovativoTemplate() {
        return comprovativoTemplate;
    }
    
    public void setComprovativoTemplate(String comprovativoTemplate) {
        this.comprovativoTemplate = comprovativoTemplate;
    }

    @CustomTemplate("CSSnet | Registration terms & conditions")
    @ConfigDefault("templates/disclaimer.html")
    public String getDisclaimer() {
        return disclaimer;
    }
    
    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    /**
     * Unlike the template settings, the default here is the message text itself, not a file path.
     */
    @ConfigDefault("Caso não possa realizar o envio digital dos documentos necessários à sua candidatura, poderá fazê-lo presencialmente nos serviços da instituição, ou alternativamente através do envio por carta dos mesmos indicando para tal o número da sua candidatura que lhe será indicado após a finalização deste assistente.")
    public String getDocumentsFootNote() {
        return documentsFootNote;
    }
    
    public void setDocumentsFootNote(String documentsFootNote) {
        this.documentsFootNote = documentsFootNote;
    }

    /**
     * Declares an empty-string default, unlike getListaTipoGrausViaNormal, which declares no
     * default at all.
     */
    @ConfigDefault("")
    public String getDocumentsSecondFootNote() {
        return documentsSecondFootNote;
    }

    public void setDocumentsSecondFootNote(String documentsSecondFootNote) {
        this.documentsSecondFootNote = documentsSecondFootNote;
    }

    @CustomTemplate("CSSnet | Mail candidaturas anónimas")
    @ConfigDefault("templates/registoCandidaturasAnonimas.html")
    public String getEmailRegistoCandidaturasAnonimas() {
        return emailRegistoCandidaturasAnonimas;
    }
    
    public void setEmailRegistoCandidaturasAnonimas(String emailRegistoCandidaturasAnonimas) {
        this.emailRegistoCandidaturasAnonimas = emailRegistoCandidaturasAnonimas;
    }

    @ConfigDefault("false")
    public Boolean getEscolhaLocalExame() {
        return escolhaLocalExame;
    }
    
    public void setEscolhaLocalExame(Boolean escolhaLocalExame) {
        this.escolhaLocalExame = escolhaLocalExame;
    }

    @ConfigDefault("true")
    public Boolean getEscolhaRegimeFrequencia() {
        return escolhaRegimeFrequencia;
    }
    
    public void setEscolhaRegimeFrequencia(Boolean escolhaRegimeFrequencia) {
        this.escolhaRegimeFrequencia = escolhaRegimeFrequencia;
    }

    @ConfigDefault("true")
    public Boolean getFormalizarCandidaturaComTodosDocumentosObrigatoriosEntregues() {
        return formalizarCandidaturaComTodosDocumentosObrigatoriosEntregues;
    }
    
    public void setFormalizarCandidaturaComTodosDocumentosObrigatoriosEntregues(Boolean formalizarCandidaturaComTodosDocumentosObrigatoriosEntregues) {
        this.formalizarCandidaturaComTodosDocumentosObrigatoriosEntregues = formalizarCandidaturaComTodosDocumentosObrigatoriosEntregues;
    }

    /**
     * A String setting with the one-letter default S, not a Boolean, so callers compare text;
     * getImprimeEmolumentosDuplicado follows the same pattern.
     */
    @ConfigDefault("S")
    public String getImprimeEmolumentos() {
        return imprimeEmolumentos;
    }
    
    public void setImprimeEmolumentos(String imprimeEmolumentos) {
        this.imprimeEmolumentos = imprimeEmolumentos;
    }

    @ConfigDefault("S")
    public String getImprimeEmolumentosDuplicado() {
        return imprimeEmolumentosDuplicado;
    }
    
    public void setImprimeEmolumentosDuplicado(String imprimeEmolumentosDuplicado) {
        this.imprimeEmolumentosDuplicado = imprimeEmolumentosDuplicado;
    }

    @ConfigDefault("")
    public String getInstituicoesAFiltrarParaNovasCandidaturas() {
        return instituicoesAFiltrarParaNovasCandidaturas;
    }
    
    public void setInstituicoesAFiltrarParaNovasCandidaturas(String instituicoesAFiltrarParaNovasCandidaturas) {
        this.instituicoesAFiltrarParaNovasCandidaturas = instituicoesAFiltrarParaNovasCandidaturas;
    }

    /**
     * No default is declared here; isTipoGrauAvailable supplies its own fallback list when this
     * value is the empty string, but not when it is null.
     */
    public String getListaTipoGrausViaNormal() {
        return listaTipoGrausViaNormal;
    }
    
    public void setListaTipoGrausViaNormal(String listaTipoGrausViaNormal) {
        this.listaTipoGrausViaNormal = listaTipoGrausViaNormal;
    }

	@CustomTemplate("CSSnet | Warning: Não existem novas fases")
	@ConfigDefault("templates/messageDescNaoExistemNovasFases.html")
    public String getMessageDescNaoExistemNovasFases() {
        return messageDescNaoExistemNovasFases;
    }

    public void setMessageDescNaoExistemNovasFases(String messageDescNaoExistemNovasFases) {
        this.messageDescNaoExistemNovasFases = messageDescNaoExistemNovasFases;
    }

    @CustomTemplate("CSSnet | Home text")
    @ConfigDefault("templates/homeInfoText.html")
    public String getMessageHomeInfoText() {
        return messageHomeInfoText;
    }

    public void setMessageHomeInfoText(String messageHomeInfoText) {
        this.messageHomeInfoText = messageHomeInfoText;
    }

	@CustomTemplate("CSSnet | Status message: APTO")
	@ConfigDefault("templates/messageStatusDescApto.html")
    public String getMessageStatusDescApto() {
        return messageStatusDescApto;
    }
    
    public void setMessageStatusDescApto(String messageStatusDescApto) {
        this.messageStatusDescApto = messageStatusDescApto;
    }
    
	@CustomTemplate("CSSnet | Status message: CONCLUIDO")
	@ConfigDefault("templates/messageStatusDescConcluido.html")
    public String getMessageStatusDescConcluido() {
        return messageStatusDescConcluido;
    }
    
    public void setMessageStatusDescConcluido(String messageStatusDescConcluido) {
        this.messageStatusDescConcluido = messageStatusDescConcluido;
    }
    
	@CustomTemplate("CSSnet | Status message: EXPORTADO")
	@ConfigDefault("templates/messageStatusDescExportado.html")
    public String getMessageStatusDescExportado() {
        return messageStatusDescExportado;
    }
    
    public void setMessageStatusDescExportado(String messageStatusDescExportado) {
        this.messageStatusDescExportado = messageStatusDescExportado;
    }

	@CustomTemplate("CSSnet | Status message: SUPLENTE")
	@ConfigDefault("templates/messageStatusDescSup.html")
    public String getMessageStatusDescSup() {
        return messageStatusDescSup;
    }
    
    public void setMessageStatusDescSup(String messageStatusDescSup) {
        this.messageStatusDescSup = messageStatusDescSup;
    }

    @ConfigDefault("")
    public String getMessageStatusFormalizada() {
        return messageStatusFormalizada;
    }

    public void setMessageStatusFormalizada(String messageStatusFormalizada) {
        this.messageStatusFormalizada = messageStatusFormalizada;
    }

	@ConfigDefault("N")
	@ConfigLOVValues("N=Regimes por proveniência do candidato,D=Lista Regimes")
    public String getModoApresentacaoPaginaPrincipal() {
        return modoApresentacaoPaginaPrincipal;
    }

    public void setModoApresentacaoPaginaPrincipal(String modoApresentacaoPaginaPrincipal) {
        this.modoApresentacaoPaginaPrincipal = modoApresentacaoPaginaPrincipal;
    }

    @ConfigDefault("true")
    public Boolean getMostraColunasGrupoPreRequisito() {
        return mostraColunasGrupoPreRequisito;
    }

    public void setMostraColunasGrupoPreRequisito(Boolean mostraColunasGrupoPreRequisito) {
        this.mostraColunasGrupoPreRequisito = mostraColunasGrupoPreRequisito;
    }

    @ConfigDefault("false")
    public Boolean getMostrarIndiceWizard() {
        return mostrarIndiceWizard;
    }

    public void setMostrarIndiceWizard(Boolean mostrarIndiceWizard) {
        this.mostrarIndiceWizard = mostrarIndiceWizard;
    }

    public String getNetpaUrl() {
        return netpaUrl;
    }

    public void setNetpaUrl(String netpaUrl) {
        this.netpaUrl = netpaUrl;
    }

	/**
	 * Long setting with default 0; unlike tempoCacheRegimes, its getter applies no lower bound.
	 */
	@ConfigDefault("0")
	public Long getNotaMinimaProvacaoAutoPreRequisitos() {
		return notaMinimaProvacaoAutoPreRequisitos;
	}

	public void setNotaMinimaProvacaoAutoPreRequisitos(Long notaMinimaProvacaoAutoPreRequisitos) {
		this.notaMinimaProvacaoAutoPreRequisitos = notaMinimaProvacaoAutoPreRequisitos;
	}

    @ConfigDefault("false")
	public Boolean getPercursoAcademicoOutras() {
		return percursoAcademicoOutras;
	}
	
	public void setPercursoAcademicoOutras(Boolean percursoAcademicoOutras) {
		this.percursoAcademicoOutras = percursoAcademicoOutras;
	}

    /**
     * The regime getters return numeric codes whose defaults are written as strings, here 1; each
     * setter stores whatever Long it is given, including null, with no check against the other
     * regime codes.
     */
    @ConfigDefault("1")
    public Long getRegime12Ano() {
        return regime12Ano;
    }
    
    public void setRegime12Ano(Long regime12Ano) {
        this.regime12Ano = regime12Ano;
    }

    @ConfigDefault("101")
    public Long getRegimeCandidatoCET() {
        return regimeCandidatoCET;
    }
    
    public void setRegimeCandidatoCET(Long regimeCandidatoCET) {
        this.regimeCandidatoCET = regimeCandidatoCET;
    }

    @ConfigDefault("51")
	public Long getRegimeMaior23Anos() {
		return regimeMaior23Anos;
	}
	
	public void setRegimeMaior23Anos(Long regimeMaior23Anos) {
		this.regimeMaior23Anos = regimeMaior23Anos;
	}

	@ConfigDefault("12")
	public Long getRegimeMudanca() {
		return regimeMudanca;
	}

	public void setRegimeMudanca(Long regimeMudanca) {
		this.regimeMudanca = regimeMudanca;
	}

	@ConfigDefault("102")
    public Long getRegimeOutro() {
        return regimeOutro;
    }
	
	public void setRegimeOutro(Long regimeOutro) {
	    this.regimeOutro = regimeOutro; 
    }

    @ConfigDefault("11")
    public Long getRegimeReingresso() {
        return regimeReingresso;
    }
    
    public void setRegimeReingresso(Long regimeReingresso) {
        this.regimeReingresso = regimeReingresso;
    }

    @ConfigDefault("41")
    public Long getRegimeTitularCET() {
        return regimeTitularCET;
    }
    
    public void setRegimeTitularCET(Long regimeTitularCET) {
        this.regimeTitularCET = regimeTitularCET;
    }

    @ConfigDefault("22")
	public Long getRegimeTitularCursoMedSup() {
    	return regimeTitularCursoMedSup;
	}

	public void setRegimeTitularCursoMedSup(Long regimeTitularCursoMedSup) {
    	this.regimeTitularCursoMedSup = regimeTitularCursoMedSup;
    }

	@ConfigDefault("13")
	public Long getRegimeTransferencia() {
		return regimeTransferencia;
	}

	public void setRegimeTransferencia(Long regimeTransferencia) {
		this.regimeTransferencia = regimeTransferencia;
	}

    /**
     * Two choices, simple and complete, with simple as the default; as with the N/D setting, the
     * stored value is returned without checking it against the list.
     */
    @ConfigDefault("simple")
    @ConfigLOVValues("simple=Simples,complete=Completo")
    public String getRegistrationForm() {
        return registrationForm;
    }
    
    public void setRegistrationForm(String registrationForm) {
        this.registrationForm = registrationForm;
    }

	@CustomTemplate("CSSnet | Registration Help")
	@ConfigDefault("templates/registrationHelp.html")
    public String getRegistrationHelp() {
        return registrationHelp;
    }
    
    public void setRegistrationHelp(String registrationHelp) {
        this.registrationHelp = registrationHelp;
    }

    /**
     * The check uses intValue, so a null field throws NullPointerException, and a Long outside the
     * int range is judged by its low 32 bits: 4294967296 gives 0 there and is reset to 5.
     */
    @ConfigDefault("15")
    public Long getTempoCacheRegimes() {

    	// Enforce a minimum cache time of 5
    	if (this.tempoCacheRegimes.intValue() < 5) {
			// Writes the raised value into the field, so the shared instance keeps it: a stored 3
			// returns 5 now and on every later call, while the default 15 is returned unchanged.
			this.tempoCacheRegimes = Long.valueOf("5");
		}

    	// Once the field is non-null, the value returned never has an int part below 5.
    	return tempoCacheRegimes;
    }

    /**
     * Accepts any value, including ones below 5; the minimum is applied only on the next call to
     * the getter.
     */
    public void setTempoCacheRegimes(Long tempoCacheRegimes) {
        this.tempoCacheRegimes = tempoCacheRegimes;
    }

    @ConfigDefault("false")
    public Boolean getValidacaoDocumentosWizard() {
        return validacaoDocumentosWizard;
    }

    public void setValidacaoDocumentosWizard(Boolean validacaoDocumentosWizard) {
        this.validacaoDocumentosWizard = validacaoDocumentosWizard;
    }

    /**
     * Default path templates/warning_message.html is distinct from the anonymous-user warning
     * template above, which has its own setting and label.
     */
    @CustomTemplate("CSSnet | Warning: Estado candidatura")
    @ConfigDefault("templates/warning_message.html")
    public String getWarningMessageFilePath() {
        return warningMessageFilePath;
    }
    
    public void setWarningMessageFilePath(String warningMessageFilePath) {
        this.warningMessageFilePath = warningMessageFilePath;
    }

    /**
     * Empty-string default; the getter returns the stored text without parsing or checking it.
     */
    @ConfigDefault("")
    public String getAnoLetivoInformacoesCandidatura() {
        return anoLetivoInformacoesCandidatura;
    }

    public void setAnoLetivoInformacoesCandidatura(String anoLetivoInformacoesCandidatura) {
        this.anoLetivoInformacoesCandidatura = anoLetivoInformacoesCandidatura;
    }

    @ConfigDefault("false")
    public Boolean getCandidatoPodePedirProtocoloSemEntregaDocumento() {
        return candidatoPodePedirProtocoloSemEntregaDocumento;
    }

    public void setCandidatoPodePedirProtocoloSemEntregaDocumento(Boolean candidatoPodePedirProtocoloSemEntregaDocumento) {
        this.candidatoPodePedirProtocoloSemEntregaDocumento = candidatoPodePedirProtocoloSemEntregaDocumento;
    }

    @ConfigDefault("false")
    public Boolean getColapsarDatasCandidatura() {
        return colapsarDatasCandidatura;
    }

    public void setColapsarDatasCandidatura(Boolean colapsarDatasCandidatura) {
        this.colapsarDatasCandidatura = colapsarDatasCandidatura;
    }

    /** Whether the seriation result PDF is kept: "A" always, else only when the user asks to. */
    @ConfigDefault("N")
    public String getGuardarResultadoSeriacao() {
        return guardarResultadoSeriacao;
    }

    public void setGuardarResultadoSeriacao(String guardarResultadoSeriacao) {
        this.guardarResultadoSeriacao = guardarResultadoSeriacao;
    }

    @ConfigDefault("false")
    public Boolean getInformacoesCandidaturaFiltroContingente() {
        return informacoesCandidaturaFiltroContingente;
    }

    public void setInformacoesCandidaturaFiltroContingente(Boolean informacoesCandidaturaFiltroContingente) {
        this.informacoesCandidaturaFiltroContingente = informacoesCandidaturaFiltroContingente;
    }

    @ConfigDefault("true")
    public Boolean getObrigaAprovacaoAlteracoesDadosPessoais() {
        return obrigaAprovacaoAlteracoesDadosPessoais;
    }

    public void setObrigaAprovacaoAlteracoesDadosPessoais(Boolean obrigaAprovacaoAlteracoesDadosPessoais) {
        this.obrigaAprovacaoAlteracoesDadosPessoais = obrigaAprovacaoAlteracoesDadosPessoais;
    }

    @ConfigDefault("false")
    public Boolean getObrigarPreenchimentoMotivoExclusao() {
        return obrigarPreenchimentoMotivoExclusao;
    }

    public void setObrigarPreenchimentoMotivoExclusao(Boolean obrigarPreenchimentoMotivoExclusao) {
        this.obrigarPreenchimentoMotivoExclusao = obrigarPreenchimentoMotivoExclusao;
    }

    @ConfigDefault("false")
    public Boolean getOutrasInformacoes() {
        return outrasInformacoes;
    }

    public void setOutrasInformacoes(Boolean outrasInformacoes) {
        this.outrasInformacoes = outrasInformacoes;
    }

    @ConfigDefault("false")
    public Boolean getPodePedirRequerimentos() {
        return podePedirRequerimentos;
    }

    public void setPodePedirRequerimentos(Boolean podePedirRequerimentos) {
        this.podePedirRequerimentos = podePedirRequerimentos;
    }

    /**
     * Declared without a default, like getRegimeUCIs, so these two regime codes stay null unless
     * something sets them; every other regime getter names a default.
     */
    public Long getRegimeCursosPorAnoCivil() {
        return regimeCursosPorAnoCivil;
    }

    public void setRegimeCursosPorAnoCivil(Long regimeCursosPorAnoCivil) {
        this.regimeCursosPorAnoCivil = regimeCursosPorAnoCivil;
    }

    public Long getRegimeUCIs() {
        return regimeUCIs;
    }

    public void setRegimeUCIs(Long regimeUCIs) {
        this.regimeUCIs = regimeUCIs;
    }

    @ConfigDefault("templates/resultadoSeriacao.jrxml")
    public String getResultadoSeriacaoPDFTemplate() {
        return resultadoSeriacaoPDFTemplate;
    }

    public void setResultadoSeriacaoPDFTemplate(String resultadoSeriacaoPDFTemplate) {
        this.resultadoSeriacaoPDFTemplate = resultadoSeriacaoPDFTemplate;
    }

    /**
     * Returns a plain String with no default and no validation; getSituacaoFecharAvaliacao below
     * behaves the same way.
     */
    public String getSituacaoARepor() {
        return situacaoARepor;
    }

    public void setSituacaoARepor(String situacaoARepor) {
        this.situacaoARepor = situacaoARepor;
    }

    public String getSituacaoFecharAvaliacao() {
        return situacaoFecharAvaliacao;
    }

    public void setSituacaoFecharAvaliacao(String situacaoFecharAvaliacao) {
        this.situacaoFecharAvaliacao = situacaoFecharAvaliacao;
    }

    /**
     * Empty-string default, returned as stored without being checked against any list of accepted
     * values.
     */
    @ConfigDefault("")
    public String getTipoCriacaoNomeUtilizador() {
        return tipoCriacaoNomeUtilizador;
    }

    public void setTipoCriacaoNomeUtilizador(String tipoCriacaoNomeUtilizador) {
        this.tipoCriacaoNomeUtilizador = tipoCriacaoNomeUtilizador;
    }

    @ConfigDefault("false")
    public Boolean getShowNews() {
        return showNews;
    }

    public void setShowNews(Boolean showNews) {
        this.showNews = showNews;
    }

    /**
     * Tests tipoGrau by substring containment in the comma-separated list, not by splitting it:
     * with L,M,D,P,T, M gives true and X gives false, but a multi-letter argument such as L,M also
     * gives true, and an empty tipoGrau always does.
     */
    @ConfigIgnore
	public Boolean isTipoGrauAvailable(String tipoGrau) {
		// An empty list is replaced in the field itself, so the fallback persists and
		// getListaTipoGrausViaNormal returns it afterwards; a null list skips this branch, and
		// contains then throws NullPointerException, as it also does for a null tipoGrau.
		if("".equals(this.listaTipoGrausViaNormal)) {
			this.listaTipoGrausViaNormal = "L,M,D,P,T";
		}
		// The boxed result is never null, because contains returns a primitive boolean.
		return this.listaTipoGrausViaNormal.contains(tipoGrau);
	}
}
