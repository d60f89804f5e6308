/* Stand-in for the DIF framework's user (the framework itself is not available). */
package pt.bratevex.dif.controller.security.objects;

import java.util.Set;

public interface IDIFUser {

	String getID();

	String getName();

	String getEmail();

	String getProfileID();

	/** The user's groups, as the identity store holds them. */
	Set<String> getGroupIDs() throws pt.bratevex.dif.exception.security.IdentityManagerException;

	Object getAttribute(String id);

	/** Writes an attribute of the user's identity; the identity store may refuse it. */
	void setAttribute(String id, Object value) throws pt.bratevex.dif.exception.InternalFrameworkException;

	void removeAttribute(String id) throws pt.bratevex.dif.exception.InternalFrameworkException;

	String getUserPreference(String id);

	void setUserPreference(String id, String value);

	void refresh();

	boolean canAccess(String entityType, String entityID);
}
