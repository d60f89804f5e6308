/* Stand-in for the DIF framework annotation of the same name (the framework itself is not available). */
package pt.bratevex.dif.dem.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import pt.bratevex.dif.dem.objects.parameters.rules.ParameterRuleAction;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
public @interface Rule {
	String ruleId() default "";
	String parameters() default "";
	String value() default "";
	ParameterRuleAction action() default ParameterRuleAction.DISABLE;
}
