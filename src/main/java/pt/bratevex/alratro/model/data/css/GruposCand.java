/*
 * Maps GRUPOS_CAND rows, each keyed by its own ID_GRUPO_CAND and recording a decimal nota for one
 * candidate in a pre-requisite group, with a state taken from TableStatusGruposPr. All three
 * many-to-one links are lazy and writable. The candidato pair, CD_GRUPO and ESTADO therefore take
 * the keys of the linked objects at flush.
 */
package pt.bratevex.alratro.model.data.css;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Grupo de pre-requisitos de um candidato.
 */
@Entity
@Table(name = "GRUPOS_CAND")
public class GruposCand extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_GRUPO_CAND")
	private Long idGrupoCand;

	@Column(name = "NOTA")
	private BigDecimal nota;

	/**
	 * Both CD_LECTIVO and CD_CANDIDATO come from this link; set it, or call
	 * setCandidatosProxyFromId, to attach the group to a candidate.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_LECTIVO", referencedColumnName = "CD_LECTIVO"), @JoinColumn(name = "CD_CANDIDATO", referencedColumnName = "CD_CANDIDATO")})
	private Candidatos candidatos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_GRUPO")
	private TableGrupoPr tableGrupoPr;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ESTADO")
	private TableStatusGruposPr tableStatusGruposPr;

	public Long getIdGrupoCand() {
		return idGrupoCand;
	}

	public void setIdGrupoCand(Long idGrupoCand) {
		this.idGrupoCand = idGrupoCand;
	}

	public BigDecimal getNota() {
		return nota;
	}

	public void setNota(BigDecimal nota) {
		this.nota = nota;
	}

	public Candidatos getCandidatos() {
		return candidatos;
	}

	public void setCandidatos(Candidatos candidatos) {
		this.candidatos = candidatos;
	}

	/**
	 * Builds the link from a key alone through Session.load, with no select, when only the
	 * foreign-key values are needed. A null key detaches the candidate. A key with no matching row
	 * fails only when the proxy is used.
	 */
	public void setCandidatosProxyFromId(CandidatosId id) {
		this.candidatos = id == null ? null : ALRATROFactory.getSession(null).load(Candidatos.class, id);
	}

	public TableGrupoPr getTableGrupoPr() {
		return tableGrupoPr;
	}

	public TableStatusGruposPr getTableStatusGruposPr() {
		return tableStatusGruposPr;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public TableStatusGruposPr.Relations tableStatusGruposPr() {
			return new TableStatusGruposPr.Relations(buildPath("tableStatusGruposPr"));
		}
	}
}
