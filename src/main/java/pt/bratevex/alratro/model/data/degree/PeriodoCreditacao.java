/*
 * Maps a row with an assigned id, a text active flag and start and end timestamps. Only the id has
 * a setter, so the other fields come from stored rows. getDataSetInstance gives the data set for
 * this entity, and the Relations helper declares no path methods of its own.
 */
package pt.bratevex.alratro.model.data.degree;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Periodo em que se aceitam pedidos de creditacao.
 */
@Entity
@Table(name = "PERIODO_CREDITACAO")
public class PeriodoCreditacao extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * No generator is declared, so the id must be assigned before a new row is persisted.
	 */
	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "ATIVO")
	private String ativo;

	/**
	 * Both bounds are full timestamps, so the time of day is stored as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_INICIO")
	private Date dataInicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA_FIM")
	private Date dataFim;

	public static HibernateDataSet<PeriodoCreditacao> getDataSetInstance() {
		return ALRATROFactory.dataSet(PeriodoCreditacao.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAtivo() {
		return ativo;
	}

	public Date getDataInicio() {
		return dataInicio;
	}

	public Date getDataFim() {
		return dataFim;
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
