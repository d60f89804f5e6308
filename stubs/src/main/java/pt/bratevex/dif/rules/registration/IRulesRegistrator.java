/* Stand-in for the DIF framework's rule registrator contract (the framework itself is not available). */
package pt.bratevex.dif.rules.registration;

public interface IRulesRegistrator {

	void registerRules(ClassesRegistry classesRegistry);
}
