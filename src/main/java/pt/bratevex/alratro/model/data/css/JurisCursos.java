/*
 * Maps JURIS_CURSOS rows, each the assignment of a juri member identified by a Long ID. Each row
 * is tied lazily to a lectivo year, a candidature regime, a course at an institution and the staff
 * member in CD_JURI. Two text flags and a TIMESTAMP start and end go with the assignment. The
 * lectivo and regime links have helpers for reading their code and for setting the link from a
 * code. Relations exposes paths to all four links and both flags for query criteria.
 */
package pt.bratevex.alratro.model.data.css;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cse.TableLectivo;
import pt.bratevex.alratro.model.data.csp.Funcionarios;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Membro do juri de um curso num ano lectivo e regime.
 */
@Entity
@Table(name = "JURIS_CURSOS")
public class JurisCursos extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private Long id;

	/**
	 * Only readable through this class; the value comes from the database row.
	 */
	@Column(name = "ACTIVO")
	private String activo;

	@Column(name = "ALT_DADOS")
	private String altDados;

	/**
	 * Mapped as TIMESTAMP, so the time of day is stored along with the date, here and in dateFim.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_INICIO")
	private Date dateInicio;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DT_FIM")
	private Date dateFim;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_LECTIVO")
	private TableLectivo tableLectivo;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_REG_CAND")
	private TableRegCand tableRegCand;

	/**
	 * The local column is CD_INSTITUICAO but it references CD_INSTITUIC on the course side, so
	 * queries on this table must use the longer name.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO"), @JoinColumn(name = "CD_INSTITUICAO", referencedColumnName = "CD_INSTITUIC")})
	private CursoInstituic cursoInstituic;

	/**
	 * The juri member is the Funcionarios row found through CD_JURI.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_JURI")
	private Funcionarios funcionarios;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getActivo() {
		return activo;
	}

	public String getAltDados() {
		return altDados;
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

	public TableLectivo getTableLectivo() {
		return tableLectivo;
	}

	public void setTableLectivo(TableLectivo tableLectivo) {
		this.tableLectivo = tableLectivo;
	}

	/**
	 * Returns null when no lectivo is linked, otherwise its code.
	 */
	public String getTableLectivoId() {
		return tableLectivo == null ? null : tableLectivo.getCodeLectivo();
	}

	/**
	 * Session.load: returns a reference without a select. An unknown code fails only on first
	 * access of the proxy.
	 */
	public void setTableLectivoProxyFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).load(TableLectivo.class, id);
	}

	/**
	 * Session.get: selects now and sets the link to null when no lectivo has that code.
	 */
	public void setTableLectivoInstanceFromId(String id) {
		this.tableLectivo = id == null ? null : ALRATROFactory.getSession(null).get(TableLectivo.class, id);
	}

	public TableRegCand getTableRegCand() {
		return tableRegCand;
	}

	public void setTableRegCand(TableRegCand tableRegCand) {
		this.tableRegCand = tableRegCand;
	}

	/**
	 * Returns null when no regime is linked, otherwise its getCodeRegCand value.
	 */
	public Long getTableRegCandId() {
		return tableRegCand == null ? null : tableRegCand.getCodeRegCand();
	}

	/**
	 * Uses Session.get, so an unknown code leaves the regime link null rather than holding an
	 * unresolved reference. A null id also clears it.
	 */
	public void setTableRegCandInstanceFromId(Long id) {
		this.tableRegCand = id == null ? null : ALRATROFactory.getSession(null).get(TableRegCand.class, id);
	}

	public CursoInstituic getCursoInstituic() {
		return cursoInstituic;
	}

	public void setCursoInstituic(CursoInstituic cursoInstituic) {
		this.cursoInstituic = cursoInstituic;
	}

	public Funcionarios getFuncionarios() {
		return funcionarios;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public CursoInstituic.Relations cursoInstituic() {
			return new CursoInstituic.Relations(buildPath("cursoInstituic"));
		}

		public Funcionarios.Relations funcionarios() {
			return new Funcionarios.Relations(buildPath("funcionarios"));
		}

		public TableLectivo.Relations tableLectivo() {
			return new TableLectivo.Relations(buildPath("tableLectivo"));
		}

		public TableRegCand.Relations tableRegCand() {
			return new TableRegCand.Relations(buildPath("tableRegCand"));
		}

		/**
		 * String paths for the two flag columns, for filtering on them directly.
		 */
		public String ACTIVO() {
			return buildPath("activo");
		}

		public String ALTDADOS() {
			return buildPath("altDados");
		}
	}
}
