/*
 * Maps CURSO_CAND_EDICAO rows, each with a generated id, a name and a number text, tied to a
 * CursoInstituic through two columns and to a TableEntidades row. Unlike ContigCurso, both
 * associations here are writable, so setting them is what stores CD_CURSO, CD_INSTITUIC and
 * CD_ENTIDADE. Relations and Fields serve query building as in the other entities of this package.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.cxa.TableEntidades;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Edicao de um curso numa instituicao.
 */
@Entity
@Table(name = "CURSO_CAND_EDICAO")
public class CursoCandEdicao extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * allocationSize 1 makes Hibernate fetch the next value from SEQ_CURSO_CAND_EDICAO for every
	 * insert, so ids follow the database sequence one to one; the id stays null until the entity
	 * is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_CURSO_CAND_EDICAO")
	@SequenceGenerator(name = "SEQ_CURSO_CAND_EDICAO", sequenceName = "SEQ_CURSO_CAND_EDICAO", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@Column(name = "NOME")
	private String nome;

	@Column(name = "NUMERO")
	private String numero;

	/**
	 * Each join column names its matching column in CURSO_INSTITUIC, the two parts of
	 * CursoInstituicId, and both are written from this association.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO"), @JoinColumn(name = "CD_INSTITUIC", referencedColumnName = "CD_INSTITUIC")})
	private CursoInstituic cursoInstituic;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_ENTIDADE")
	private TableEntidades tableEntidades;

	public static HibernateDataSet<CursoCandEdicao> getDataSetInstance() {
		return ALRATROFactory.dataSet(CursoCandEdicao.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getNumero() {
		return numero;
	}

	public CursoInstituic getCursoInstituic() {
		return cursoInstituic;
	}

	public void setCursoInstituic(CursoInstituic cursoInstituic) {
		this.cursoInstituic = cursoInstituic;
	}

	public TableEntidades getTableEntidades() {
		return tableEntidades;
	}

	public void setTableEntidades(TableEntidades tableEntidades) {
		this.tableEntidades = tableEntidades;
	}

	public Long getTableEntidadesId() {
		return tableEntidades == null ? null : tableEntidades.getCodeEntidad();
	}

	/**
	 * Gives a proxy without a query, so a missing entity shows only on first use, whereas
	 * setTableEntidadesInstanceFromId queries at once and yields null for a missing row.
	 */
	public void setTableEntidadesProxyFromId(Long id) {
		this.tableEntidades = id == null ? null : ALRATROFactory.getSession(null).load(TableEntidades.class, id);
	}

	public void setTableEntidadesInstanceFromId(Long id) {
		this.tableEntidades = id == null ? null : ALRATROFactory.getSession(null).get(TableEntidades.class, id);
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

		public TableEntidades.Relations tableEntidades() {
			return new TableEntidades.Relations(buildPath("tableEntidades"));
		}

		public String ID() {
			return buildPath("id");
		}

		public String NOME() {
			return buildPath("nome");
		}

		public String NUMERO() {
			return buildPath("numero");
		}
	}

	public static class Fields {

		public static String[] values() {
			// Only the three simple properties; the two associations are reached through
			// Relations.
			return new String[] {"id", "nome", "numero"};
		}
	}
}
