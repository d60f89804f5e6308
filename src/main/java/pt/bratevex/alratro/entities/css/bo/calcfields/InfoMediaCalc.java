package pt.bratevex.alratro.entities.css.bo.calcfields;

import java.util.Map;

import pt.bratevex.dif.dem.annotations.stage.InjectMessages;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.views.jsp.taglibs.layout.panels.grid.AbstractCalcField;
import pt.bratevex.utils.common.StringUtils;

/**
 * Grid column that tells how a candidate's average was reached: the calculation method (the default one when the row
 * names none) and the grades that entered it. Empty while the row has no average.
 */
public class InfoMediaCalc extends AbstractCalcField {

	@InjectMessages
	Map<String, String> messages;

	Boolean mediaPorCursos;

	public InfoMediaCalc(Map<String, String> messages, Boolean mediaPorCursos) {
		this.messages = messages;
		this.mediaPorCursos = mediaPorCursos;
	}

	@Override
	public String getOrderByField() {
		return null;
	}

	@Override
	public String getValue(Object record, String calcFieldID) {
		GenericBeanAttributes generic = (GenericBeanAttributes) record;

		if (StringUtils.isBlank(generic.getAttributeAsString("MEDIA_CLASS")))
			return "";

		String metodo = generic.getAttributeAsString("DS_CLASS_MEDIA");
		if (StringUtils.isBlank(metodo))
			metodo = messages.get("metodoCalculoPorDefeito");

		String result = messages.get(Boolean.TRUE.equals(mediaPorCursos) ? "mediaCurso" : "mediaCandidato") + ": " + metodo;
		String notas = generic.getAttributeAsString("NOTAS_MEDIA");
		if (StringUtils.isNotBlank(notas))
			result += " (" + notas + ")";

		return result;
	}
}
