/* Stand-in for the DIF framework's parameter definition, from a stage's @Parameter field or added by the stage (the framework itself is not available). */
package pt.bratevex.dif.dem.objects.parameters;

import java.lang.reflect.Field;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;

public class ParameterDefinition implements IEditableParameter {

	private final String id;
	private final Field field;
	private final Parameter annotation;
	private String constraints = "";
	private String linkToForm;
	private ParameterScope scope = ParameterScope.REQUEST;
	private String defaultValue;
	private boolean required;

	public ParameterDefinition(String id) {
		this(id, null, null);
	}

	public ParameterDefinition(String id, Field field, Parameter annotation) {
		this.id = id;
		this.field = field;
		this.annotation = annotation;
		if (annotation != null) {
			this.linkToForm = annotation.linkToForm();
			this.scope = annotation.scope();
			this.defaultValue = annotation.defaultValue();
			setConstraints(annotation.constraints());
		}
	}

	public String getId() { return id; }
	public Field getField() { return field; }
	public Parameter getAnnotation() { return annotation; }
	public boolean isRequired() { return required; }
	public void setRequired(boolean required) { this.required = required; }
	public String getLinkToForm() { return linkToForm; }
	public void setLinkToForm(String linkToForm) { this.linkToForm = linkToForm; }
	public ParameterScope getScope() { return scope; }
	public void setScope(ParameterScope scope) { this.scope = scope == null ? ParameterScope.REQUEST : scope; }
	public String getDefaultValue() { return defaultValue; }
	public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }

	public void setConstraints(String constraints) {
		this.constraints = constraints == null ? "" : constraints;
		this.required = constraint("required") != null;
	}

	/** The value the request gives for this parameter, as text, or null. */
	public String getValueAsString(IDIFContext context) {
		Object value = context.getRequest().getParameter(id);
		return value == null ? null : value.toString();
	}

	/** The value of a constraint such as "maxsize=80" ("" for a flag such as "email"), or null when absent. */
	public String constraint(String name) {
		for (String constraint : constraints.split(",")) {
			String[] parts = constraint.trim().split("=", 2);
			if (parts[0].trim().equalsIgnoreCase(name))
				return parts.length > 1 ? parts[1].trim() : "";
		}
		return null;
	}
}
