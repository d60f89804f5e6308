package pt.bratevex.alratro.entities.css.bo.calcfields;

import java.util.Map;

import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.alratro.model.data.css.Prioridade;
import pt.bratevex.utils.common.StringUtils;

/**
 * Grid column with the situation of a UCI (a priority row) in the seriation: included while it has no situation or
 * situation 1, excluded (with the reason, when given) under situation 3, else the situation's description.
 */
public class SituacaoUCICalc extends AbstractCalcField {

	@InjectMessages
	Map<String, String> messages;

	public SituacaoUCICalc(Map<String, String> messages) {
		this.messages = messages;
	}

	@Override
	public String getOrderByField() {
		return Prioridade.FK().tableSituacao().CODESITUACAO();
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		Prioridade prioridade = (Prioridade) record;
		Long situacao = prioridade.getTableSituacaoId();

		if (situacao == null || situacao.longValue() == 1L)
			return messages.get("incluido");

		if (situacao.longValue() == 3L)
			return messages.get("excluido") + (StringUtils.isNotBlank(prioridade.getObservacoes()) ? ": " + prioridade.getObservacoes() : "");

		return prioridade.getTableSituacao().getDescSituacao();
	}
}
