/*
 * Supplies the per-row action links of a candidates grid to the base action field through
 * getActions. Each row, read as a generic attribute bean, always gets a link to the candidate's
 * record stage. It then gets up to five javascript links, whose presence CSSBOCommonActions
 * decides from the row's situation codes, the edit permission and the jury flag. Institution and
 * course come from the constructor and are the same for every row.
 */
package pt.bratevex.alratro.entities.css.bo.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.alratro.entities.css.bo.CSSBOCommonActions;
import pt.bratevex.alratro.entities.css.bo.FichaCandidato;
import pt.bratevex.alratro.model.ISIGESInstance;
import pt.bratevex.utils.config.ConfigurationException;

public class AccoesCandidatosCalc extends AbstractActionCalcField {

	private final Boolean	eJuri;

	protected Long			curso;

	protected Long			instituicao;

	protected Boolean		podeAlterarDados;

	ISIGESInstance			alratro;

	Map<String, String>		stageMessages;

	public AccoesCandidatosCalc(Map<String, String> stageMessages, ISIGESInstance alratro, Long curso, Long instituicao, Boolean podeAlterarDados,
			Boolean eJuri) {

		this.stageMessages = stageMessages;
		this.alratro = alratro;
		this.curso = curso;
		this.instituicao = instituicao;
		this.podeAlterarDados = podeAlterarDados;
		this.eJuri = eJuri;
	}

	/**
	 * Shorter form for callers without the two flags: data may be changed and the user is not a
	 * jury member.
	 */
	public AccoesCandidatosCalc(Map<String, String> stageMessages, ISIGESInstance alratro, Long curso, Long instituicao) {

		this(stageMessages, alratro, curso, instituicao, true, false);
	}

	@Override
	protected List<String> getActions(Object record) throws ConfigurationException {

		GenericBeanAttributes registo = (GenericBeanAttributes) record;

		List<String> listaAccoes = new ArrayList<String>();

		// The record link is always first; year and candidate code come from the row's ANOLECTIVO
		// and CODIGO attributes, and institution and course come from the fields.
		listaAccoes.add(TagLibUtils.getLink(
			TagLibUtils.getStageLink(
				FichaCandidato.class.getSimpleName(), "",
				new StringBuilder()
					.append("filtroAnoLectivo=")
					.append(registo.getAttributeAsString("ANOLECTIVO"))
					.append("&filtroCandidato=")
					.append(registo.getAttributeAsString("CODIGO"))
					.append("&filtroInstituicao=")
					.append(instituicao)
					.append("&filtroCurso=")
					.append(curso)
				.toString()),
			null, stageMessages.get("fichaCandidato"), stageMessages.get("fichaCandidato"), null, null));

		String id = registo.getAttributeAsString("ID");
		String codeSituacao = registo.getAttributeAsString("CODESITUACAO");
		String codeSitCurso = registo.getAttributeAsString("CD_SIT_CURSO");
		// All five permission checks take the row's situation code, podeAlterarDados and eJuri,
		// and the include and exclude checks also take the course situation, so changing either
		// flag changes which links appear.
		CSSBOCommonActions actionInstance = CSSBOCommonActions.getInstance(alratro);
		Boolean podeIncluirCursoProcessoSeriacao = actionInstance.getPodeIncluirCursoProcessoSeriacao(codeSituacao, codeSitCurso, podeAlterarDados,
				eJuri);
		Boolean podeExcluirCursoProcessoSeriacao = actionInstance.getPodeExcluirCursoProcessoSeriacao(codeSituacao, codeSitCurso, podeAlterarDados,
				eJuri);
		Boolean podeMarcarComoAptoParaSeriacao = actionInstance.getPodeMarcarCandidatoComoAptoParaSeriacao(codeSituacao, podeAlterarDados, eJuri);
		Boolean podeMarcarComoNaoAptoParaSeriacao = actionInstance.getPodeMarcarCandidatoComoNaoAptoParaSeriacao(codeSituacao, podeAlterarDados, eJuri);
		Boolean podeReporSituacao = actionInstance.getPodeReporSituacao(codeSituacao, podeAlterarDados, eJuri);

		// Each result is unboxed in its test, so a null permission throws NullPointerException.
		// Links keep a fixed order: include, exclude, mark apt, mark not apt, reset.
		if (podeIncluirCursoProcessoSeriacao) {
			String msg = stageMessages.get("incluirCurso");
			listaAccoes.add(TagLibUtils.getLink("javascript:incluirCursoProcessoSeriacao('" + id + "')", null, msg, msg, null, null));
		}
		if (podeExcluirCursoProcessoSeriacao) {
			String msg = stageMessages.get("excluirCurso");
			listaAccoes.add(TagLibUtils.getLink("javascript:excluirCursoProcessoSeriacao('" + id + "')", null, msg, msg, null, null));
		}
		if (podeMarcarComoAptoParaSeriacao) {
			String msg = stageMessages.get("marcarComoAptoParaSeriacao");
			listaAccoes.add(TagLibUtils.getLink("javascript:marcarComoAptoParaSeriacao('" + id + "')", null, msg, msg, null, null));
		}
		if (podeMarcarComoNaoAptoParaSeriacao) {
			String msg = stageMessages.get("marcarComoNaoAptoParaSeriacao");
			listaAccoes.add(TagLibUtils.getLink("javascript:marcarComoNaoAptoParaSeriacao('" + id + "')", null, msg, msg, null, null));
		}
		if (podeReporSituacao) {
			String msg = stageMessages.get("reporSituacao");
			// Unlike the other javascript actions, reset passes the row's IDCANDIDATO rather than
			// its ID.
			listaAccoes.add(TagLibUtils.getLink("javascript:reporSituacao('" + registo.getAttributeAsString("IDCANDIDATO") + "')", null, msg, msg, null,
					null));
		}
		return listaAccoes;
	}

	@Override
	public String getOrderByField() {

		return null;
	}

	@Override
	public int getTotalVisibleActions(Object record) {

		// Fixed count of 3 for every row, independent of how many links getActions built, which
		// ranges from one to six.
		return 3;
	}

}
