/* Stand-in for the DIF framework's pool of pending registrations (the framework itself is not available). */
package pt.bratevex.dif.presentation.registration;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registrations waiting for their confirmation, kept in memory by id.
 */
public class RegistrationPool {

	private static final RegistrationPool POOL = new RegistrationPool();

	private final Map<String, RegistrationAction> actions = new ConcurrentHashMap<String, RegistrationAction>();

	public static RegistrationPool getPool() {
		return POOL;
	}

	/** True when a pending registration holds the username. */
	public static boolean userExists(String username) {
		for (RegistrationAction action : POOL.actions.values())
			if (action.getUsername() != null && action.getUsername().equalsIgnoreCase(username))
				return true;
		return false;
	}

	/** Keeps the registration under a new id and answers it. */
	public RegistrationAction addAction(RegistrationAction action) {
		action.setId(UUID.randomUUID().toString());
		actions.put(action.getId(), action);
		return action;
	}

	/** Runs the pending registration with that id and forgets it; null when there is none. */
	public RegistrationAction confirm(String id) throws Exception {
		RegistrationAction action = id == null ? null : actions.remove(id);
		return action == null ? null : action.doExecute();
	}
}
