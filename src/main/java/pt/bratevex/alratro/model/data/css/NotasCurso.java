/*
 * Maps NOTAS_CURSO rows, which give a course at an institution a decimal coefficient and a default
 * code for one nota type, keyed by NotasCursoId. The cursoInstituic and tableNotas links read the
 * key columns without writing them. The key alone therefore decides which course and nota a row
 * belongs to. Relations offers paths to the id parts and to the nota link.
 */
package pt.bratevex.alratro.model.data.css;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Classificacao usada na seriacao de um curso.
 */
@Entity
@Table(name = "NOTAS_CURSO")
public class NotasCurso extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private NotasCursoId id;

	/**
	 * Kept as BigDecimal, which avoids binary floating-point rounding of the stored decimal.
	 */
	@Column(name = "NR_COEFICI")
	private BigDecimal numberCoefici;

	@Column(name = "CD_DEFAULT")
	private String codeDefault;

	/**
	 * Read-only over CD_CURSO and CD_INSTITUIC; setCursoInstituic changes only the loaded object,
	 * not the stored key.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({@JoinColumn(name = "CD_CURSO", referencedColumnName = "CD_CURSO", insertable = false, updatable = false), @JoinColumn(name = "CD_INSTITUIC", referencedColumnName = "CD_INSTITUIC", insertable = false, updatable = false)})
	private CursoInstituic cursoInstituic;

	/**
	 * The same holds for CD_NOTA: setTableNotas does not write it, so change id instead.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_NOTA", insertable = false, updatable = false)
	private TableNotas tableNotas;

	public NotasCursoId getId() {
		return id;
	}

	public void setId(NotasCursoId id) {
		this.id = id;
	}

	public BigDecimal getNumberCoefici() {
		return numberCoefici;
	}

	public void setNumberCoefici(BigDecimal numberCoefici) {
		this.numberCoefici = numberCoefici;
	}

	public String getCodeDefault() {
		return codeDefault;
	}

	public void setCodeDefault(String codeDefault) {
		this.codeDefault = codeDefault;
	}

	public CursoInstituic getCursoInstituic() {
		return cursoInstituic;
	}

	public void setCursoInstituic(CursoInstituic cursoInstituic) {
		this.cursoInstituic = cursoInstituic;
	}

	public TableNotas getTableNotas() {
		return tableNotas;
	}

	public void setTableNotas(TableNotas tableNotas) {
		this.tableNotas = tableNotas;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public NotasCursoId.Relations id() {
			return new NotasCursoId.Relations(buildPath("id"));
		}

		public TableNotas.Relations tableNotas() {
			return new TableNotas.Relations(buildPath("tableNotas"));
		}
	}
}
