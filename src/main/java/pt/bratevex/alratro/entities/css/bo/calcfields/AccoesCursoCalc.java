/*
 * Supplies the per-row action links of a course grid. Each row is either a course edition or a
 * course of an institution, and the latter is first resolved to its edition for the field's year.
 * Five links, to configuration, candidates, candidate evaluation, seriation results and
 * pre-requisite groups, are each added only when the matching access setting in
 * CSSConfigurationAcessos admits the user's profile. Every link carries the same year, regime,
 * institution, course and edition filters, with institution and course read from the edition's
 * course key.
 */
package pt.bratevex.alratro.entities.css.bo.calcfields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.presentation.views.jsp.taglibs.TagLibUtils;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractActionCalcField;
import pt.bratevex.alratro.config.CSSConfigurationAcessos;
import pt.bratevex.alratro.entities.css.bo.AvaliacaoCandidatos;
import pt.bratevex.alratro.entities.css.bo.CandidatosCurso;
import pt.bratevex.alratro.entities.css.bo.ConfiguracaoCurso;
import pt.bratevex.alratro.entities.css.bo.ConsultaResultadoSeriacao;
import pt.bratevex.alratro.entities.css.bo.GerirGruposPreRequisitos;
import pt.bratevex.alratro.model.ALRATROFactory;
import pt.bratevex.alratro.model.data.css.ContigCurso;
import pt.bratevex.alratro.model.data.css.CursoCandEdicao;
import pt.bratevex.alratro.model.data.css.CursoInstituic;
import pt.bratevex.alratro.model.data.css.CursoInstituicId;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.utils.config.ConfigurationException;

public class AccoesCursoCalc extends AbstractActionCalcField {

	String					anoLectivo;

	/**
	 * Access settings, read once per link on each call; each getter returns a code that is
	 * compared against perfil below.
	 */
	CSSConfigurationAcessos config;

	/**
	 * Profile code matched exactly against access codes; it is only dereferenced when a code is
	 * neither "I" nor "T", so a null profile throws NullPointerException only then.
	 */
	String					perfil;

	Long					regimeCandidatura;

	Map<String, String>		stageMessages;

	public AccoesCursoCalc(Map<String, String> stageMessages, String anoLectivo, Long regimeCandidatura, String perfil, CSSConfigurationAcessos config) {

		this.stageMessages = stageMessages;
		this.anoLectivo = anoLectivo;
		this.regimeCandidatura = regimeCandidatura;
		this.perfil = perfil;
		this.config = config;
	}

	@Override
	protected List<String> getActions(Object record) throws ConfigurationException {

		CursoCandEdicao edicao = getEdicao(record);
		List<String> listaAccoes = new ArrayList<String>();
		// A row with no edition, such as a course with no ContigCurso match for the year, gets no
		// actions at all.
		if (edicao == null)
			return listaAccoes;
		String acesso = null;

		acesso = config.getAcessoConfiguracaoCursos();
		// Access rule: "I" hides the link for every profile, even one whose code is "I", and "T"
		// shows it for every profile. Any other code shows it only when it equals perfil: code "D"
		// with perfil "D" shows it, perfil "E" hides it, and a null code hides it.
		if ((!"I".equals(acesso)) && (("T".equals(acesso)) || (perfil.equals(acesso)))) {
			// Parameter spelling differs between links (lower case here, mixed case for evaluation
			// and pre-requisites, "filtroanoletivo" for results), so copy names from the link for
			// the same stage, not from a neighbour.
			listaAccoes.add(TagLibUtils.getLink(
				TagLibUtils.getStageLink(
					ConfiguracaoCurso.class.getSimpleName(), "",
					new StringBuilder()
						.append("filtroanolectivo=")
						.append(anoLectivo)
						.append("&filtroregcandidatura=")
						.append(regimeCandidatura)
						.append("&filtroinstituicao=")
						.append(edicao.getCursoInstituic().getId().getCodeInstituic())
						.append("&filtrocurso=")
						.append(edicao.getCursoInstituic().getId().getCodeCurso())
						.append("&filtroedicao=")
						.append(edicao.getId())
					.toString()),
				null, stageMessages.get("configuracao"), stageMessages.get("configuracao"), null, null));
		}

		acesso = config.getAcessoCandidatosCursos();
		if ((!"I".equals(acesso)) && (("T".equals(acesso)) || (perfil.equals(acesso)))) {
			listaAccoes.add(TagLibUtils.getLink(
				TagLibUtils.getStageLink(
					CandidatosCurso.class.getSimpleName(), "",
					new StringBuilder()
						.append("filtroanolectivo=")
						.append(anoLectivo)
						.append("&filtroregcandidatura=")
						.append(regimeCandidatura)
						.append("&filtroinstituicao=")
						.append(edicao.getCursoInstituic().getId().getCodeInstituic())
						.append("&filtrocurso=")
						.append(edicao.getCursoInstituic().getId().getCodeCurso())
						.append("&filtroedicao=")
						.append(edicao.getId())
					.toString()),
				null, stageMessages.get("candidatos"), stageMessages.get("candidatos"), null, null));
		}

		acesso = config.getAcessoAvaliacaoCandidatosCursos();
		if ((!"I".equals(acesso)) && (("T".equals(acesso)) || (perfil.equals(acesso)))) {
			// Label and title come from separate keys, "classificacao" and "classificacaoHint";
			// the results and pre-requisite links follow the same pattern.
			listaAccoes.add(TagLibUtils.getLink(
				TagLibUtils.getStageLink(
					AvaliacaoCandidatos.class.getSimpleName(), "",
					new StringBuilder()
						.append("filtroAnoLectivo=")
						.append(anoLectivo)
						.append("&filtroRegCandidatura=")
						.append(regimeCandidatura)
						.append("&filtroInstituicao=")
						.append(edicao.getCursoInstituic().getId().getCodeInstituic())
						.append("&filtroCurso=")
						.append(edicao.getCursoInstituic().getId().getCodeCurso())
						.append("&filtroEdicao=")
						.append(edicao.getId())
					.toString()),
				null, stageMessages.get("classificacao"), stageMessages.get("classificacaoHint"), null, null));
		}

		acesso = config.getAcessoResultadoSeriacao();
		if ((!"I".equals(acesso)) && (("T".equals(acesso)) || (perfil.equals(acesso)))) {
			listaAccoes.add(TagLibUtils.getLink(
				TagLibUtils.getStageLink(
						ConsultaResultadoSeriacao.class.getSimpleName(), "",
					new StringBuilder()
						.append("filtroanoletivo=")
						.append(anoLectivo)
						.append("&filtroregcandidatura=")
						.append(regimeCandidatura)
						.append("&filtroinstituicao=")
						.append(edicao.getCursoInstituic().getId().getCodeInstituic())
						.append("&filtrocurso=")
						.append(edicao.getCursoInstituic().getId().getCodeCurso())
						.append("&filtroedicao=")
						.append(edicao.getId())
					.toString()),
				null, stageMessages.get("resultados"), stageMessages.get("resultadosHint"), null, null));
		}
		
		acesso = config.getAcessoPreRequisitosCursos();
		if ((!"I".equals(acesso)) && (("T".equals(acesso)) || (perfil.equals(acesso)))) {
			
			listaAccoes.add(TagLibUtils.getLink(
			TagLibUtils.getStageLink(
					GerirGruposPreRequisitos.class.getSimpleName(), "",
				new StringBuilder()
					.append("filtroAnoLectivo=")
					.append(anoLectivo)
					.append("&filtroRegCandidatura=")
					.append(regimeCandidatura)
					.append("&filtroInstituicao=")
					.append(edicao.getCursoInstituic().getId().getCodeInstituic())
					.append("&filtroCurso=")
					.append(edicao.getCursoInstituic().getId().getCodeCurso())
					.append("&filtroEdicao=")
					.append(edicao.getId())
				.toString()),
			null, stageMessages.get("gerirPreRequisitos"), stageMessages.get("gerirPreRequisitosHint"), null, null));
		}

		return listaAccoes;
	}

	/** The row's edition: the row itself, or for a course of an institution (BOHome's rows) its edition with vacancies in the year. */
	private CursoCandEdicao getEdicao(Object record) {
		if (record instanceof CursoCandEdicao)
			return (CursoCandEdicao) record;
		// A record that is neither an edition nor a course of an institution fails this cast with
		// ClassCastException.
		CursoInstituicId id = ((CursoInstituic) record).getId();
		try {
			// Query on course code, institution code and the field anoLectivo; a null result from
			// singleValue gives a null edition.
			ContigCurso contigCurso = ALRATROFactory.dataSet(ContigCurso.class).query().equals(ContigCurso.FK().id().CODECURSO(), id.getCodeCurso())
					.equals(ContigCurso.FK().id().CODEINSTITUIC(), id.getCodeInstituic()).equals(ContigCurso.FK().tableLectivo().CODELECTIVO(), anoLectivo)
					.singleValue();
			return contigCurso == null ? null : contigCurso.getCursoCandEdicao();
		} catch (DataSetException e) {
			// getActions declares only ConfigurationException, so the checked data-set failure is
			// rethrown unchecked inside IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getOrderByField() {

		return null;
	}

	public int getTotalVisibleActions(Object record) {
		
		// Fixed count of 4 for every row, one fewer than the five links getActions can build.
		return 4;
	}

}
