/* Stand-in for the DIF framework's parameter definition, from a stage's @Parameter field (the framework itself is not available). */
package pt.bratevex.dif.dem.objects.parameters;

import java.lang.reflect.Field;

import pt.bratevex.dif.dem.annotations.parameter.Parameter;

public class ParameterDefinition implements IEditableParameter {

	private final String id;
	private final Field field;
	private final Parameter annotation;
	private boolean required;

	public ParameterDefinition(String id) {
		this(id, null, null);
	}

	public ParameterDefinition(String id, Field field, Parameter annotation) {
		this.id = id;
		this.field = field;
		this.annotation = annotation;
		this.required = annotation != null && constraint("required") != null;
	}

	public String getId() { return id; }
	public Field getField() { return field; }
	public Parameter getAnnotation() { return annotation; }
	public boolean isRequired() { return required; }
	public void setRequired(boolean required) { this.required = required; }

	/** The value of a constraint such as "maxsize=80" ("" for a flag such as "email"), or null when absent. */
	public String constraint(String name) {
		if (annotation == null)
			return null;
		for (String constraint : annotation.constraints().split(",")) {
			String[] parts = constraint.trim().split("=", 2);
			if (parts[0].trim().equalsIgnoreCase(name))
				return parts.length > 1 ? parts[1].trim() : "";
		}
		return null;
	}
}
