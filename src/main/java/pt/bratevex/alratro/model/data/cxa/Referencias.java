/*
 * Maps a REFERENCIAS row to a reference id, a payment window from dateIniPag to dateLimPag, and a
 * lazy link to an Ifinanceira. The class offers only getters plus the FK() path builder.
 */
package pt.bratevex.alratro.model.data.cxa;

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
 * Referencia de pagamento, com o periodo de pagamento.
 */
@Entity
@Table(name = "REFERENCIAS")
public class Referencias extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * Not generated: the id is the value stored in ID_REFERENCIA, the same column
	 * ReferenciaItemscc uses to point here.
	 */
	@Id
	@Column(name = "ID_REFERENCIA")
	private Long idReferencia;

	/**
	 * Both bounds keep date and time; no order between them is checked here.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_INI_PAG")
	private Date dateIniPag;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_LIM_PAG")
	private Date dateLimPag;

	/**
	 * The Ifinanceira is read only when first used, so it needs an open session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_IFINANCEIRA")
	private Ifinanceira ifinanceira;

	public Long getIdReferencia() {
		return idReferencia;
	}

	public Date getDateIniPag() {
		return dateIniPag;
	}

	public Date getDateLimPag() {
		return dateLimPag;
	}

	public Ifinanceira getIfinanceira() {
		return ifinanceira;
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
