/*
 * Maps DEF_DTEXAME_TEMA, an exam date and phase for a TableTemas row within a TableLectivo row,
 * under a sequence-generated id. The FASE column is mapped twice, once as the writable number fase
 * and once as a read-only link to TableAcesso, so the number decides what is stored.
 * DefDtexameTemaJuri rows point here and appear in the inverse set defDtexameTemaJuris.
 */
package pt.bratevex.alratro.model.data.css;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Data de exame de um tema de pre-requisito.
 */
@Entity
@Table(name = "DEF_DTEXAME_TEMA")
public class DefDtexameTema extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * allocationSize 1: each insert draws the next SEQ_DEF_DTEXAME_TEMA value, and the id is null
	 * until persist.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_DEF_DTEXAME_TEMA")
	@SequenceGenerator(name = "SEQ_DEF_DTEXAME_TEMA", sequenceName = "SEQ_DEF_DTEXAME_TEMA", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_EXAME")
	private Date dateExame;

	@Column(name = "FASE")
	private Long fase;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO")
	private TableLectivo tableLectivo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_TEMA")
	private TableTemas tableTemas;

	/** The phase (FASE) as its access record; the phase is set through "fase". */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "FASE", insertable = false, updatable = false)
	private TableAcesso tableAcesso;

	/**
	 * Inverse of DefDtexameTemaJuri.defDtexameTema: adding here stores nothing, so the juri row
	 * must have its defDtexameTema set.
	 */
	@OneToMany(mappedBy = "defDtexameTema")
	private Set<DefDtexameTemaJuri> defDtexameTemaJuris = new HashSet<DefDtexameTemaJuri>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDateExame() {
		return dateExame;
	}

	public void setDateExame(Date dateExame) {
		this.dateExame = dateExame;
	}

	public Long getFase() {
		return fase;
	}

	/**
	 * Changes only the stored number; tableAcesso keeps pointing at the old phase row until the
	 * entity is reloaded, so read getFase after a change rather than getTableAcessoId.
	 */
	public void setFase(Long fase) {
		this.fase = fase;
	}

	public TableLectivo getTableLectivo() {
		return tableLectivo;
	}

	public void setTableLectivo(TableLectivo tableLectivo) {
		this.tableLectivo = tableLectivo;
	}

	public String getTableLectivoId() {
		return tableLectivo == null ? null : tableLectivo.getCodeLectivo();
	}

	public void setTableLectivoProxyFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).load(TableLectivo.class, id);
	}

	public void setTableLectivoInstanceFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).get(TableLectivo.class, id);
	}

	public TableTemas getTableTemas() {
		return tableTemas;
	}

	public void setTableTemas(TableTemas tableTemas) {
		this.tableTemas = tableTemas;
	}

	public TableAcesso getTableAcesso() {
		return tableAcesso;
	}

	/**
	 * Comes from the associated row, so after setFase it can still give the previous code; it is
	 * null when FASE is null.
	 */
	public Long getTableAcessoId() {
		return tableAcesso == null ? null : tableAcesso.getCodeAcesso();
	}

	public Set<DefDtexameTemaJuri> getDefDtexameTemaJuris() {
		return defDtexameTemaJuris;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public DefDtexameTemaJuri.Relations defDtexameTemaJuris() {
			return new DefDtexameTemaJuri.Relations(buildPath("defDtexameTemaJuris"));
		}

		public TableAcesso.Relations tableAcesso() {
			return new TableAcesso.Relations(buildPath("tableAcesso"));
		}

		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}

		public TableTemas.Relations tableTemas() {
			return new TableTemas.Relations(buildPath("tableTemas"));
		}

		public String ID() {
			return buildPath("id");
		}
	}

	public static class Fields {

		public static String[] values() {
			// Only the simple properties; tableAcesso is left out although it shares FASE with
			// fase.
			return new String[] {"id", "dateExame", "fase"};
		}
	}
}
