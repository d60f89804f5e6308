/*
 * Entity holding three text settings for exporting candidates, read through getters and loaded
 * through its data set. Only the id has a setter, so the settings come from the stored row and are
 * not changed through this class.
 */
package pt.bratevex.alratro.model.data.css;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.dif.model.hibernate.HibernateDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;

/**
 * Configuracao da exportacao de candidatos para alunos.
 */
@Entity
@Table(name = "CFG_EXP_CAND")
public class CfgExpCand extends AbstractBeanRelationsAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * No generator is declared, so any new row needs its id assigned before it is saved.
	 */
	@Id
	@Column(name = "ID")
	private Long id;

	@Column(name = "DISP_NETPA_APOS_EXP")
	private String dispNetpaAposExp;

	@Column(name = "DISP_NETPA_APOS_EXP_CURSOS")
	private String dispNetpaAposExpCursos;

	@Column(name = "DESTINO_NETPA")
	private String destinoNetpa;

	public static HibernateDataSet<CfgExpCand> getDataSetInstance() {
		return ALRATROFactory.dataSet(CfgExpCand.class);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDispNetpaAposExp() {
		return dispNetpaAposExp;
	}

	public String getDispNetpaAposExpCursos() {
		return dispNetpaAposExpCursos;
	}

	public String getDestinoNetpa() {
		return destinoNetpa;
	}

	public static Relations FK() {
		return new Relations(null);
	}

	/**
	 * Declares no members of its own, so only the inherited path handling is available for this
	 * entity.
	 */
	public static class Relations extends AbstractBeanRelationsAttributes.AbstractRelations {

		private static final long serialVersionUID = 1L;

		public Relations(String path) {
			super(path);
		}
	}
}
