package pt.bratevex.alratro.parameters;

import java.lang.reflect.Field;

import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.objects.parameters.ParameterDefinition;

/**
 * The definition of a stage parameter that holds an {@link IdentificationALRATRO}: its fields are sent as
 * "&lt;parameter id&gt;.&lt;field&gt;", which is also the id under which an error marks one of them.
 */
public class IdentificationALRATROParameter extends ParameterDefinition {

	public IdentificationALRATROParameter(String id, Field field, Parameter annotation) {
		super(id, field, annotation);
	}

	/** The id of the field of the expiry date. */
	public String getParameterIDForDataValidade() {
		return getId() + ".dataValidade";
	}
}
