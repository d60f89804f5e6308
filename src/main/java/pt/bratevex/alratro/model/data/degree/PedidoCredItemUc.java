/*
 * Maps a destination unit linked to a credit-request item: an ECTS value, a grade, a date, a
 * registration id and several lazy lookup associations, two of which point at TableDiscip through
 * different columns. Associations are set either from loaded objects or from an id, and most have
 * a matching getter that returns just the key, so callers can work in ids. Relations builds query
 * paths into the parent item and some of the lookups, and Fields lists the plain column
 * properties.
 */
package pt.bratevex.alratro.model.data.degree;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cse.TableDiscip;
import pt.bratevex.alratro.model.data.cse.TableGrupos;
import pt.bratevex.alratro.model.data.cse.TableQualita;
import pt.bratevex.alratro.model.data.cse.TableTipdis;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Unidade curricular de destino de um item de creditacao.
 */
@Entity
@Table(name = "PEDIDO_CRED_ITEM_UC")
public class PedidoCredItemUc extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_PEDIDO_CRED_ITEM_UC")
	@SequenceGenerator(name = "SEQ_PEDIDO_CRED_ITEM_UC", sequenceName = "SEQ_PEDIDO_CRED_ITEM_UC", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@Column(name = "ECTS")
	private BigDecimal ects;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_ITEM")
	private PedidoCredItem pedidoCredItem;

	/**
	 * This field and the CD_DIS_MAE field below both reference TableDiscip through separate
	 * columns, so each can point to a different row.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_DISCIP")
	private TableDiscip tableDiscipByCdDiscip;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_DIS_MAE")
	private TableDiscip tableDiscipByCdDisMae;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_GRUPO")
	private TableGrupos tableGrupos;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_TIPDIS")
	private TableTipdis tableTipdis;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_QUALITA")
	private TableQualita tableQualita;

	@Column(name = "NOTA")
	private BigDecimal nota;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATA")
	private Date data;

	@Column(name = "EECC")
	private String eecc;

	@Column(name = "INSCRI_REG_ID")
	private Long inscriRegId;

	public static HibernateDataSet<PedidoCredItemUc> getDataSetInstance() {
		return ALRATROFactory.dataSet(PedidoCredItemUc.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BigDecimal getEcts() {
		return ects;
	}

	public void setEcts(BigDecimal ects) {
		this.ects = ects;
	}

	public PedidoCredItem getPedidoCredItem() {
		return pedidoCredItem;
	}

	/**
	 * A null id clears the link. Otherwise the item is read with the session's get, which returns
	 * null when no row has that id, so an unknown id also leaves the link empty.
	 */
	public void setPedidoCredItemInstanceFromId(Long id) {
		this.pedidoCredItem = id == null ? null : ALRATROFactory.getSession(null).get(PedidoCredItem.class, id);
	}

	public TableDiscip getTableDiscipByCdDiscip() {
		return tableDiscipByCdDiscip;
	}

	public Long getTableDiscipByCdDiscipId() {
		// Returns null when no unit is linked, instead of failing on the missing object.
		return tableDiscipByCdDiscip == null ? null : tableDiscipByCdDiscip.getCodeDiscip();
	}

	/**
	 * Uses the same get-based lookup as setPedidoCredItemInstanceFromId, keyed by the unit code.
	 */
	public void setTableDiscipByCdDiscipInstanceFromId(Long id) {
		this.tableDiscipByCdDiscip = id == null ? null : ALRATROFactory.getSession(null).get(TableDiscip.class, id);
	}

	public TableDiscip getTableDiscipByCdDisMae() {
		return tableDiscipByCdDisMae;
	}

	public Long getTableDiscipByCdDisMaeId() {
		return tableDiscipByCdDisMae == null ? null : tableDiscipByCdDisMae.getCodeDiscip();
	}

	/**
	 * Fills only the CD_DIS_MAE association and leaves the CD_DISCIP one untouched.
	 */
	public void setTableDiscipByCdDisMaeInstanceFromId(Long id) {
		this.tableDiscipByCdDisMae = id == null ? null : ALRATROFactory.getSession(null).get(TableDiscip.class, id);
	}

	public TableGrupos getTableGrupos() {
		return tableGrupos;
	}

	public Long getTableGruposId() {
		return tableGrupos == null ? null : tableGrupos.getCodeGrupo();
	}

	/**
	 * A null or unknown code leaves the group empty, because get returns null for a missing row.
	 */
	public void setTableGruposInstanceFromId(Long id) {
		this.tableGrupos = id == null ? null : ALRATROFactory.getSession(null).get(TableGrupos.class, id);
	}

	public TableTipdis getTableTipdis() {
		return tableTipdis;
	}

	/**
	 * Unlike the lookups above, type and qualification are set from loaded objects and have no
	 * from-id setter here.
	 */
	public void setTableTipdis(TableTipdis tableTipdis) {
		this.tableTipdis = tableTipdis;
	}

	public Long getTableTipdisId() {
		return tableTipdis == null ? null : tableTipdis.getCodeTipdis();
	}

	public TableQualita getTableQualita() {
		return tableQualita;
	}

	public void setTableQualita(TableQualita tableQualita) {
		this.tableQualita = tableQualita;
	}

	public Long getTableQualitaId() {
		return tableQualita == null ? null : tableQualita.getCodeQualita();
	}

	public BigDecimal getNota() {
		return nota;
	}

	public void setNota(BigDecimal nota) {
		this.nota = nota;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	/**
	 * Read-only here: with no setter, the value comes only from the stored row.
	 */
	public String getEecc() {
		return eecc;
	}

	public Long getInscriRegId() {
		return inscriRegId;
	}

	public void setInscriRegId(Long inscriRegId) {
		this.inscriRegId = inscriRegId;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		/**
		 * Lets a path reach the parent item and, from there, that item's own relations, such as
		 * FK().pedidoCredItem().pedidoCreditacao().
		 */
		public PedidoCredItem.Relations pedidoCredItem() {
			return new PedidoCredItem.Relations(buildPath("pedidoCredItem"));
		}

		public TableDiscip.Relations tableDiscipByCdDiscip() {
			return new TableDiscip.Relations(buildPath("tableDiscipByCdDiscip"));
		}

		public TableQualita.Relations tableQualita() {
			return new TableQualita.Relations(buildPath("tableQualita"));
		}

		public TableTipdis.Relations tableTipdis() {
			return new TableTipdis.Relations(buildPath("tableTipdis"));
		}
	}

	/**
	 * Names only the plain column properties and leaves the associations out. values() builds a
	 * new array on each call, so a caller may change it without affecting others.
	 */
	public static class Fields {

		public static String[] values() {
			return new String[] {"id", "ects", "nota", "data", "eecc", "inscriRegId"};
		}
	}
}
