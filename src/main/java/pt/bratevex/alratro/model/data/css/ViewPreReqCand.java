/*
 * Maps a candidate's prerequisite record: academic year code, candidate code, prerequisite code,
 * date, mark, theme and a lazy link to its TableStatusPr status. The year, candidate, prerequisite
 * and theme are plain columns, not entity links, so reading them makes no join. Besides the id,
 * the date, the mark and the status are the fields with setters.
 */
package pt.bratevex.alratro.model.data.css;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Pre-requisitos dos candidatos (vista): the rows of PRE_REQ_CAND, which given SQL reads as the view VWPRE_REQ_CAND.
 */
@Entity
@Table(name = "PRE_REQ_CAND")
public class ViewPreReqCand extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_PRE_REQ_CAND")
	private Long id;

	@Column(name = "CD_LECTIVO")
	private String codeLectivo;

	@Column(name = "CD_CANDIDATO")
	private Long codeCandidato;

	@Column(name = "CD_PRE_REQ")
	private Long codePreReq;

	/**
	 * TIMESTAMP keeps both the date and the time of day; Hibernate may hand back a
	 * java.sql.Timestamp on load, so equals against a plain Date can give false.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_REALIZACAO")
	private Date dateRealizacao;

	@Column(name = "NOTA")
	private BigDecimal nota;

	@Column(name = "TEMA")
	private Long tema;

	/**
	 * ESTADO joins to the key of TBSTATUS_PR; LAZY means the status may be an unloaded proxy until
	 * it is read inside a session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ESTADO")
	private TableStatusPr tableStatusPr;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDateRealizacao() {
		return dateRealizacao;
	}

	public void setDateRealizacao(Date dateRealizacao) {
		this.dateRealizacao = dateRealizacao;
	}

	public BigDecimal getNota() {
		return nota;
	}

	public void setNota(BigDecimal nota) {
		this.nota = nota;
	}

	public TableStatusPr getTableStatusPr() {
		return tableStatusPr;
	}

	public void setTableStatusPr(TableStatusPr tableStatusPr) {
		this.tableStatusPr = tableStatusPr;
	}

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
