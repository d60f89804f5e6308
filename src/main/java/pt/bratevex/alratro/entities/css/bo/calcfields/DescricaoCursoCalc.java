package pt.bratevex.alratro.entities.css.bo.calcfields;

import java.util.TreeSet;

import pt.bratevex.alratro.model.data.css.CursoCand;
import pt.bratevex.alratro.model.data.css.CursoInstituic;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;

/**
 * Grid columns describing a course (a UCI) of the applications module: "codigoUC" its code, "instituicaoUC" the
 * institutions where it is active (by name, comma separated), and any other column its name.
 */
public class DescricaoCursoCalc extends AbstractCalcField {

	@Override
	public String getOrderByField() {
		return "nameCurso";
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		CursoCand curso = (CursoCand) record;
		if ("codigoUC".equals(calcFieldID))
			return curso.getCodeCurso() == null ? "" : curso.getCodeCurso().toString();
		if ("instituicaoUC".equals(calcFieldID)) {
			TreeSet<String> instituicoes = new TreeSet<String>();
			for (CursoInstituic cursoInstituic : curso.getCursoInstituics())
				if ("S".equals(cursoInstituic.getActivo()) && cursoInstituic.getTableInstituic() != null)
					instituicoes.add(cursoInstituic.getTableInstituic().getDescInstituic());
			return String.join(", ", instituicoes);
		}
		return curso.getNameCurso();
	}
}
