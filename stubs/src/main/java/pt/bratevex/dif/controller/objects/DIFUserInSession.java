/* Stand-in for the DIF framework's user held by a session (the framework itself is not available). */
package pt.bratevex.dif.controller.objects;

import java.util.Set;

import pt.bratevex.dif.controller.security.objects.IDIFUser;

public class DIFUserInSession implements IDIFUser {

	private IDIFUser user;
	private final String password;

	public DIFUserInSession(IDIFUser user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getPassword() { return password; }
	public String getID() { return user.getID(); }
	public String getName() { return user.getName(); }
	public String getEmail() { return user.getEmail(); }
	public String getProfileID() { return user.getProfileID(); }
	public Set<String> getGroupIDs() throws pt.bratevex.dif.exception.security.IdentityManagerException { return user.getGroupIDs(); }
	public Object getAttribute(String id) { return user.getAttribute(id); }
	public void setAttribute(String id, Object value) throws pt.bratevex.dif.exception.InternalFrameworkException { user.setAttribute(id, value); }
	public void removeAttribute(String id) throws pt.bratevex.dif.exception.InternalFrameworkException { user.removeAttribute(id); }
	public String getUserPreference(String id) { return user.getUserPreference(id); }
	public void setUserPreference(String id, String value) { user.setUserPreference(id, value); }
	public boolean canAccess(String entityType, String entityID) { return user.canAccess(entityType, entityID); }

	/** Reads the user again from the identity store, so changes to groups and attributes show. */
	public void refresh() {
		IDIFUser fresh = pt.bratevex.dif.controller.security.managers.MemoryIdentityManager.get().getUser(getID());
		if (fresh != null)
			user = fresh;
	}
}
