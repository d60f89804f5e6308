/*
 * Maps one row of PERIODO_CHAMADA as a JPA entity: a call period with start and end timestamps,
 * keyed by the embedded PeriodoChamadaId pair of CD_LECTIVO and CD_CHAMADA. PreReqCand points at
 * it through those two columns. FK() gives a Relations root for building property paths, but this
 * Relations adds no path methods of its own.
 */
package pt.bratevex.alratro.model.data.css;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Chamada (periodo) de realizacao de pre-requisitos.
 */
@Entity
@Table(name = "PERIODO_CHAMADA")
public class PeriodoChamada extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * The key columns live in PeriodoChamadaId, so two instances stand for the same row when both
	 * of its fields match.
	 */
	@EmbeddedId
	private PeriodoChamadaId id;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_INICIO")
	private Date dateInicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_FIM")
	private Date dateFim;

	public PeriodoChamadaId getId() {
		return id;
	}

	public void setId(PeriodoChamadaId id) {
		this.id = id;
	}

	public Date getDateInicio() {
		return dateInicio;
	}

	public void setDateInicio(Date dateInicio) {
		this.dateInicio = dateInicio;
	}

	public Date getDateFim() {
		return dateFim;
	}

	public void setDateFim(Date dateFim) {
		this.dateFim = dateFim;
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
