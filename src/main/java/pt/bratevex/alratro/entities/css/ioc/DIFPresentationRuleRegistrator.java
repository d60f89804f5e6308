/*
 * Adds the ComplaintRules class to the classes registry handed in during rules registration; no
 * other rule class is registered here.
 */
package pt.bratevex.alratro.entities.css.ioc;

import pt.bratevex.dif.presentation.entities.system.complaints.api.ComplaintRules;
import pt.bratevex.dif.rules.registration.ClassesRegistry;
import pt.bratevex.dif.rules.registration.IRulesRegistrator;

/**
 * Regista as regras de reclamações.
 *
 */
public class DIFPresentationRuleRegistrator implements IRulesRegistrator{

	@Override
	public void registerRules(ClassesRegistry classesRegistry) {
		classesRegistry.addClass(ComplaintRules.class);
	}

}
