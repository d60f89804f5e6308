/*
 * Builds, for each pre-requisite group row of a grid, the cell text holding two action links. One
 * link goes to the group's pre-requisite evaluation stage and the other to its pre-requisite list.
 * The constructor fixes the year, application regime, institution and course shared by every row.
 * getValue then adds the row's group code and joins the links with " | ".
 */
package pt.bratevex.alratro.entities.css.bo.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.entities.css.bo.AvaliacaoPreRequisitos;
import pt.bratevex.alratro.entities.css.bo.ListaPreRequisitos;
import pt.bratevex.alratro.model.data.css.TableGrupoPr;

public class AccaoGerirGrupoPRCalc extends AbstractCalcField {

	private final String	SEPARADOR_ACCOES	= " | ";

	protected Long			codeInstituicao;

	protected String		codeLetivo;

	protected Long			codeRegimeCandidatura;

	protected Long			curso;

	/**
	 * Message texts keyed by "avaliacao" and "listaPrerequisitos"; each value serves as both the
	 * link's label and its title, and a missing key gives null for both.
	 */
	Map<String, String>		stageMessages;

	public AccaoGerirGrupoPRCalc(Map<String, String> stageMessages, Long curso, Long instituicao, Long codeRegimeCandidatura, String codeLetivo) {

		this.stageMessages = stageMessages;
		this.curso = curso;
		this.codeInstituicao = instituicao;
		this.codeLetivo = codeLetivo;
		this.codeRegimeCandidatura = codeRegimeCandidatura;
	}

	@Override
	public String getOrderByField() {

		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
	    
		TableGrupoPr grupoPr = (TableGrupoPr) record;
		List<String> listaAccoes = new ArrayList<String>();
		
		// Query example: year "A", regime 1, institution 2, course 3 and group 4 give
		// filtroAnoLectivo=A&filtroRegCandidatura=1&filtroInstituicao=2&filtroCurso=3&codeGrupo=4;
		// a null field is appended as the text "null".
		listaAccoes.add(TagLibUtils.getLink(
			TagLibUtils.getStageLink(
				AvaliacaoPreRequisitos.class.getSimpleName(), "",
				new StringBuilder()
					.append("filtroAnoLectivo=")
					.append(codeLetivo)
					.append("&filtroRegCandidatura=")
					.append(codeRegimeCandidatura)
					.append("&filtroInstituicao=")
					.append(codeInstituicao)
					.append("&filtroCurso=")
					.append(curso)
					.append("&codeGrupo=")
					.append(grupoPr.getCodeGrupoPr())
				.toString()), 
			null, stageMessages.get("avaliacao"), stageMessages.get("avaliacao"), null, null));
		
		// Same query string as the evaluation link; only the target stage and the message key
		// differ, so a change to one parameter list belongs in both.
		listaAccoes.add(TagLibUtils.getLink(
			TagLibUtils.getStageLink(
				ListaPreRequisitos.class.getSimpleName(), "",
				new StringBuilder()
					.append("filtroAnoLectivo=")
					.append(codeLetivo)
					.append("&filtroRegCandidatura=")
					.append(codeRegimeCandidatura)
					.append("&filtroInstituicao=")
					.append(codeInstituicao)
					.append("&filtroCurso=")
					.append(curso)
					.append("&codeGrupo=")
					.append(grupoPr.getCodeGrupoPr())
				.toString()), 
			null, stageMessages.get("listaPrerequisitos"), stageMessages.get("listaPrerequisitos"), null, null));

		StringBuffer result = new StringBuffer();
		if (listaAccoes.size() > 0) {
			for (String accao : listaAccoes) {
				// The separator goes before every link but the first, so the two links give
				// "evaluation | list".
				if (result.length() > 0) {
					result.append(SEPARADOR_ACCOES);
				}
				result.append(accao);
			}
		} else {
			result.append("-");
		}

		return result.toString();
	}

}
