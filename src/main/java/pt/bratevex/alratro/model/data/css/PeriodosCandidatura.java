/*
 * Maps a row of PERIODOS_CANDIDATURA: start and end timestamps plus a form message, tied by lazy
 * many-to-one links to the lectivo, institution, regime, access phase, course, edition and
 * concurso tables. For each link the entity exposes the related object; for several it also reads
 * back the key through that object, and setters attach a related row by key, either as an unloaded
 * proxy or as a fetched instance. getDataSetInstance hands out the HibernateDataSet for queries,
 * and FK() starts a Relations chain that names the associations and the two date properties.
 */
package pt.bratevex.alratro.model.data.css;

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

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.alratro.TableInstituic;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Periodo de candidatura de um regime (e fase, curso, edicao) num ano lectivo.
 */
@Entity
@Table(name = "PERIODOS_CANDIDATURA")
public class PeriodosCandidatura extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID_PERIODO")
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_INICIO")
	private Date dateInicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_FIM")
	private Date dateFim;

	@Column(name = "MSG_FORM")
	private String msgForm;

	/**
	 * Every association here is LAZY: reading one yields a proxy whose fields load on first
	 * access, which needs a live session.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO")
	private TableLectivo tableLectivo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_INSTITUICAO")
	private TableInstituic tableInstituic;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_REG_CAND")
	private TableRegCand tableRegCand;

	/**
	 * The FASE column holds the key of TableAcesso, so this link is the access phase of the
	 * period.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "FASE")
	private TableAcesso tableAcesso;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_CURSO")
	private CursoCand cursoCand;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "EDICAO_ID")
	private CursoCandEdicao cursoCandEdicao;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_CONCURSO")
	private Concurso concurso;

	/**
	 * Query entry point for this entity, obtained from ALRATROFactory by class.
	 */
	public static HibernateDataSet<PeriodosCandidatura> getDataSetInstance() {
		return ALRATROFactory.dataSet(PeriodosCandidatura.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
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

	public String getMsgForm() {
		return msgForm;
	}

	public TableLectivo getTableLectivo() {
		return tableLectivo;
	}

	public void setTableLectivo(TableLectivo tableLectivo) {
		this.tableLectivo = tableLectivo;
	}

	/**
	 * Returns null when no lectivo is attached; otherwise the key read from the related object,
	 * not from a column of this entity.
	 */
	public String getTableLectivoId() {
		return tableLectivo == null ? null : tableLectivo.getCodeLectivo();
	}

	/**
	 * Session.load returns a proxy without querying, so a key with no row only fails later, when
	 * the proxy is first read; a null key clears the link.
	 */
	public void setTableLectivoProxyFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).load(TableLectivo.class, id);
	}

	/**
	 * Session.get queries at once and gives null when no row has this key, leaving the link empty;
	 * a null key clears it without any query.
	 */
	public void setTableLectivoInstanceFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).get(TableLectivo.class, id);
	}

	public TableInstituic getTableInstituic() {
		return tableInstituic;
	}

	public Long getTableInstituicId() {
		return tableInstituic == null ? null : tableInstituic.getCodeInstituic();
	}

	public TableRegCand getTableRegCand() {
		return tableRegCand;
	}

	public void setTableRegCand(TableRegCand tableRegCand) {
		this.tableRegCand = tableRegCand;
	}

	public Long getTableRegCandId() {
		return tableRegCand == null ? null : tableRegCand.getCodeRegCand();
	}

	/**
	 * Same fetch-now rule as the lectivo setter: an unknown regime code leaves tableRegCand null.
	 */
	public void setTableRegCandInstanceFromId(Long id) {
		this.tableRegCand = id == null ? null : ALRATROFactory.getSession(null).get(TableRegCand.class, id);
	}

	public TableAcesso getTableAcesso() {
		return tableAcesso;
	}

	public void setTableAcesso(TableAcesso tableAcesso) {
		this.tableAcesso = tableAcesso;
	}

	public Long getTableAcessoId() {
		return tableAcesso == null ? null : tableAcesso.getCodeAcesso();
	}

	public CursoCand getCursoCand() {
		return cursoCand;
	}

	public Long getCursoCandId() {
		return cursoCand == null ? null : cursoCand.getCodeCurso();
	}

	public CursoCandEdicao getCursoCandEdicao() {
		return cursoCandEdicao;
	}

	public void setCursoCandEdicao(CursoCandEdicao cursoCandEdicao) {
		this.cursoCandEdicao = cursoCandEdicao;
	}

	public Long getCursoCandEdicaoId() {
		return cursoCandEdicao == null ? null : cursoCandEdicao.getId();
	}

	public void setCursoCandEdicaoProxyFromId(Long id) {
		this.cursoCandEdicao = id == null ? null : ALRATROFactory.getSession(null).load(CursoCandEdicao.class, id);
	}

	public void setCursoCandEdicaoInstanceFromId(Long id) {
		this.cursoCandEdicao = id == null ? null : ALRATROFactory.getSession(null).get(CursoCandEdicao.class, id);
	}

	public Concurso getConcurso() {
		return concurso;
	}

	/**
	 * A chain starts from a null path; each Relations method below passes one property name to
	 * buildPath and, for associations, wraps the result in the target's Relations, so
	 * FK().tableLectivo() can continue with a TableLectivo property.
	 */
	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public Concurso.Relations concurso() {
			return new Concurso.Relations(buildPath("concurso"));
		}

		public CursoCand.Relations cursoCand() {
			return new CursoCand.Relations(buildPath("cursoCand"));
		}

		public CursoCandEdicao.Relations cursoCandEdicao() {
			return new CursoCandEdicao.Relations(buildPath("cursoCandEdicao"));
		}

		public TableAcesso.Relations tableAcesso() {
			return new TableAcesso.Relations(buildPath("tableAcesso"));
		}

		public TableInstituic.Relations tableInstituic() {
			return new TableInstituic.Relations(buildPath("tableInstituic"));
		}

		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}

		public TableRegCand.Relations tableRegCand() {
			return new TableRegCand.Relations(buildPath("tableRegCand"));
		}

		/**
		 * Path strings for the two dates, for use in query restrictions.
		 */
		public String DATEFIM() {
			return buildPath("dateFim");
		}

		public String DATEINICIO() {
			return buildPath("dateInicio");
		}
	}
}
