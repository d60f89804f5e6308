/* Stand-in for the DIF framework's registry of rule classes (the framework itself is not available). */
package pt.bratevex.dif.rules.registration;

import java.util.LinkedHashSet;
import java.util.Set;

public class ClassesRegistry {

	private final Set<Class<?>> classes = new LinkedHashSet<Class<?>>();

	public void addClass(Class<?> clazz) { classes.add(clazz); }
	public Set<Class<?>> getClasses() { return classes; }
}
