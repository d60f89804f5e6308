/* Stand-in for the DIF framework annotation of the same name (the framework itself is not available). */
package pt.bratevex.dif.dem.annotations.parameter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import pt.bratevex.dif.dem.objects.parameters.ParameterScope;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
public @interface Parameter {
	String id() default "";
	String businessID() default "";
	String constraints() default "";
	String defaultValue() default "";
	String linkToForm() default "";
	ParameterScope scope() default ParameterScope.REQUEST;
	boolean encrypt() default false;
	boolean trusted() default false;
	boolean preventSQLInjection() default false;
}
