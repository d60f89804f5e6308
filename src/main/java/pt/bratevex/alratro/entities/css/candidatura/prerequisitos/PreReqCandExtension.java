/*
 * Mutable holder of one prerequisite record's values, each read and written through a plain getter
 * and setter with no validation. Every field uses a wrapper or reference type, so each starts null
 * and may stay null. A caller must check for null before unboxing nota, ponderacao or the Long
 * fields.
 */
package pt.bratevex.alratro.entities.css.candidatura.prerequisitos;

import java.util.Date;

public class PreReqCandExtension {

	private Long	preRequisitoId;
	private String nomePreRequisito;
	private Double nota;
	private Double ponderacao;
	private String contabMedia;
	private Long estado;
	/**
	 * setDtaRealizacao stores the caller's Date reference itself, so later changes to that Date
	 * object show through getDtaRealizacao.
	 */
	private Date	dtaRealizacao;
	private Long chamada;
	private Long grupo;

	public Long getChamada() {
	
		return chamada;
	}

	public void setChamada(Long chamada) {
	
		this.chamada = chamada;
	}

	public String getContabMedia() {
	
		return contabMedia;
	}

	public void setContabMedia(String contabMedia) {
	
		this.contabMedia = contabMedia;
	}

	public Date getDtaRealizacao() {
	
		return dtaRealizacao;
	}

	public void setDtaRealizacao(Date dtaRealizacao) {
	
		this.dtaRealizacao = dtaRealizacao;
	}

	public Long getEstado() {
	
		return estado;
	}

	public void setEstado(Long estado) {
	
		this.estado = estado;
	}

	public Long getGrupo() {
	
		return grupo;
	}

	public void setGrupo(Long grupo) {
	
		this.grupo = grupo;
	}

	public String getNomePreRequisito() {
	
		return nomePreRequisito;
	}

	public void setNomePreRequisito(String nomePreRequisito) {
	
		this.nomePreRequisito = nomePreRequisito;
	}

	public Double getNota() {
	
		return nota;
	}

	public void setNota(Double nota) {
	
		this.nota = nota;
	}

	public Double getPonderacao() {
	
		return ponderacao;
	}

	public void setPonderacao(Double ponderacao) {
	
		this.ponderacao = ponderacao;
	}

	public Long getPreRequisitoId() {
	
		return preRequisitoId;
	}

	public void setPreRequisitoId(Long preRequisitoId) {
	
		this.preRequisitoId = preRequisitoId;
	}

}
