package pt.bratevex.alratro.entities.css.candidatura;

/**
 * One chosen course option as the pages show it: the course code, its description (name, and
 * institution when there are several) and its UCI flags.
 */
public class CursoOpcaoUtil {

	private String codeCurso;
	private Boolean cursoUci;
	private String descriptionCurso;
	private Boolean uci;

	public String getCodeCurso() {
		return codeCurso;
	}

	public void setCodeCurso(String codeCurso) {
		this.codeCurso = codeCurso;
	}

	public Boolean getCursoUci() {
		return cursoUci;
	}

	public void setCursoUci(Boolean cursoUci) {
		this.cursoUci = cursoUci;
	}

	public String getDescriptionCurso() {
		return descriptionCurso;
	}

	public void setDescriptionCurso(String descriptionCurso) {
		this.descriptionCurso = descriptionCurso;
	}

	public Boolean getUci() {
		return uci;
	}

	public void setUci(Boolean uci) {
		this.uci = uci;
	}
}
