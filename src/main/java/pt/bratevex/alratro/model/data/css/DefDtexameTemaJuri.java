/*
 * Maps DEF_DTEXAME_TEMA_JURI, linking one DefDtexameTema (via ID_DDE_TEMA) with one Funcionarios
 * row (via CD_JURI) under a sequence-generated id. This side owns the link, so setDefDtexameTema
 * is what stores the foreign key, and the parent's defDtexameTemaJuris set shows the row once
 * reloaded.
 */
package pt.bratevex.alratro.model.data.css;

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

import pt.bratevex.alratro.model.data.csp.Funcionarios;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Membro do juri de uma data de exame.
 */
@Entity
@Table(name = "DEF_DTEXAME_TEMA_JURI")
public class DefDtexameTemaJuri extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * allocationSize 1: one sequence call per insert; the id stays null until persist.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "SEQ_DEF_DTEXAME_TEMA_JURI")
	@SequenceGenerator(name = "SEQ_DEF_DTEXAME_TEMA_JURI", sequenceName = "SEQ_DEF_DTEXAME_TEMA_JURI", allocationSize = 1)
	@Column(name = "ID")
	private Long id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ID_DDE_TEMA")
	private DefDtexameTema defDtexameTema;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CD_JURI")
	private Funcionarios funcionarios;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public DefDtexameTema getDefDtexameTema() {
		return defDtexameTema;
	}

	/**
	 * Writes ID_DDE_TEMA on flush; the parent's collection is not updated in memory, so add the
	 * row there too if the same session reads it.
	 */
	public void setDefDtexameTema(DefDtexameTema defDtexameTema) {
		this.defDtexameTema = defDtexameTema;
	}

	public Funcionarios getFuncionarios() {
		return funcionarios;
	}

	public void setFuncionarios(Funcionarios funcionarios) {
		this.funcionarios = funcionarios;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}

		public DefDtexameTema.Relations defDtexameTema() {
			return new DefDtexameTema.Relations(buildPath("defDtexameTema"));
		}

		public Funcionarios.Relations funcionarios() {
			return new Funcionarios.Relations(buildPath("funcionarios"));
		}
	}

	public static class Fields {

		public static String[] values() {
			// Just the id: every other property is an association reached through Relations.
			return new String[] {"id"};
		}
	}
}
