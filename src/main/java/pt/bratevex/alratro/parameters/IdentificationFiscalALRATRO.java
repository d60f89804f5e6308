package pt.bratevex.alratro.parameters;

/**
 * A tax identification of the ALRATRO as one parameter: the tax number and the country (TBNACIONA) that issued it.
 */
public class IdentificationFiscalALRATRO {

	private String numeroIdentificacaoFiscal;
	private boolean obrigatorio;
	private Long paisFiscalId;

	public IdentificationFiscalALRATRO() {
	}

	/**
	 * @param obrigatorio
	 *            whether the tax number must be given
	 */
	public IdentificationFiscalALRATRO(boolean obrigatorio) {
		this.obrigatorio = obrigatorio;
	}

	public String getNumeroIdentificacaoFiscal() {
		return numeroIdentificacaoFiscal;
	}

	public void setNumeroIdentificacaoFiscal(String numeroIdentificacaoFiscal) {
		this.numeroIdentificacaoFiscal = numeroIdentificacaoFiscal;
	}

	public Long getPaisFiscalId() {
		return paisFiscalId;
	}

	public void setPaisFiscalId(Long paisFiscalId) {
		this.paisFiscalId = paisFiscalId;
	}
}
