/*
 * Entity naming how a course's average is calculated, tied to one course at one institution
 * through a two-column foreign key. It has no data-set accessor of its own, and its fields are
 * read and written through plain getters and setters.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Metodo de calculo da media de um curso.
 */
@Entity
@Table(name = "CLASS_MEDIA_CURSO")
public class ClassMediaCurso extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * No generator is declared, so the id must be assigned before the row is saved.
	 */
	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "DESCRICAO")
	private String descricao;

	/**
	 * CD_CURSO and CD_INSTITUIC together make up the reference, so a row matches a CursoInstituic
	 * only when both columns agree; neither column alone identifies the course.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO"), @JoinColumn(name = "CD_INSTITUIC", referencedColumnName = "CD_INSTITUIC")})
	private CursoInstituic cursoInstituic;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public CursoInstituic getCursoInstituic() {
		return cursoInstituic;
	}

	public void setCursoInstituic(CursoInstituic cursoInstituic) {
		this.cursoInstituic = cursoInstituic;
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
		 * Hands the built path to CursoInstituic.Relations so criteria can reach the
		 * course-at-institution properties.
		 */
		public CursoInstituic.Relations cursoInstituic() {
			return new CursoInstituic.Relations(buildPath("cursoInstituic"));
		}
	}
}
