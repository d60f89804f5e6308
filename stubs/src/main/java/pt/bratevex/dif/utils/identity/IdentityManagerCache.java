/* Stand-in for the DIF framework's cache of the identity manager's users (the framework itself is not available). */
package pt.bratevex.dif.utils.identity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Copies of users' data by user id, refreshed when a user changes.
 */
public class IdentityManagerCache {

	private static final IdentityManagerCache USERS = new IdentityManagerCache();

	private final Map<String, UserBean> users = new ConcurrentHashMap<String, UserBean>();

	/** The users cache; with reload, emptied first so that users are read again. */
	public static IdentityManagerCache getUsersCache(boolean reload) {
		if (reload)
			USERS.users.clear();
		return USERS;
	}

	/** Keeps the user's new data. */
	public void refresh(UserBean user) {
		users.put(user.getID(), user);
	}
}
