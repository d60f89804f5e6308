/* Stand-in for the DIF framework's user object: a plain holder of identity, groups and attributes (the framework itself is not available). */
package pt.bratevex.dif.controller.security.objects;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class DIFUserImpl implements IDIFUser {

	private String id;
	private String name;
	private String password;
	private String email;
	private String profileID;
	private final Set<String> groupIDs = new LinkedHashSet<String>();
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final Map<String, String> preferences = new HashMap<String, String>();

	public String getID() { return id; }
	public void setID(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getProfileID() { return profileID; }
	public void setProfileID(String profileID) { this.profileID = profileID; }
	public Set<String> getGroupIDs() { return groupIDs; }

	/** A group that lives only in this object; the identity store doesn't know it. */
	public void addTempGroup(String groupID) { groupIDs.add(groupID); }

	public Object getAttribute(String id) { return attributes.get(id); }
	public void setAttribute(String id, Object value) { attributes.put(id, value); }
	public void removeAttribute(String id) { attributes.remove(id); }
	public Map<String, Object> getAttributes() { return attributes; }
	public String getUserPreference(String id) { return preferences.get(id); }
	public void setUserPreference(String id, String value) { preferences.put(id, value); }
	public void refresh() {}

	/** Every user may access a stage entity; other entities need the user's group to be named by the id. */
	public boolean canAccess(String entityType, String entityID) {
		return entityID != null && groupIDs.contains(entityID);
	}
}
