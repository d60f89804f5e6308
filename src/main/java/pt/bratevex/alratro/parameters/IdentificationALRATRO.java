package pt.bratevex.alratro.parameters;

import java.util.Date;

/**
 * An identity document of the ALRATRO as one parameter: its type (TBTIPOS_ID), number and check digit, the
 * archive that issued it (TBARQBI), and its issue, expiry and visa expiry dates.
 */
public class IdentificationALRATRO {

	private Long arquivoId;
	private Date dataEmissao;
	private Date dataValidade;
	private Date dataVisto;
	private String digito;
	private String numeroIdentificacao;
	private Long tipoIdentificacao;

	public Long getArquivoId() {
		return arquivoId;
	}

	public void setArquivoId(Long arquivoId) {
		this.arquivoId = arquivoId;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public Date getDataValidade() {
		return dataValidade;
	}

	public void setDataValidade(Date dataValidade) {
		this.dataValidade = dataValidade;
	}

	public Date getDataVisto() {
		return dataVisto;
	}

	public void setDataVisto(Date dataVisto) {
		this.dataVisto = dataVisto;
	}

	public String getDigito() {
		return digito;
	}

	public void setDigito(String digito) {
		this.digito = digito;
	}

	public String getNumeroIdentificacao() {
		return numeroIdentificacao;
	}

	public void setNumeroIdentificacao(String numeroIdentificacao) {
		this.numeroIdentificacao = numeroIdentificacao;
	}

	public Long getTipoIdentificacao() {
		return tipoIdentificacao;
	}

	public void setTipoIdentificacao(Long tipoIdentificacao) {
		this.tipoIdentificacao = tipoIdentificacao;
	}
}
