/*
 * Stand-in for the DIF framework's identity and session managers (the framework itself is not
 * available): users, groups and attributes are kept in memory; registration adds users; the
 * setting "cssnet.users" names a properties file of further users for a run, one user a line:
 * userID = password;name;email;group1,group2;attr1=value1,attr2=value2
 */
package pt.bratevex.dif.controller.security.managers;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.objects.DIFSessionImpl;
import pt.bratevex.dif.controller.objects.DIFUserInSession;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.controller.security.objects.IDIFUser;
import pt.bratevex.dif.exception.security.IdentityManagerException;

public class MemoryIdentityManager implements IIdentityManager, ISessionManager {

	private static final MemoryIdentityManager INSTANCE = new MemoryIdentityManager();

	private final Map<String, DIFUserImpl> users = new ConcurrentHashMap<String, DIFUserImpl>();
	private final Map<String, IDIFSession> sessions = new ConcurrentHashMap<String, IDIFSession>();
	private final List<String> managedAttributes = Collections.synchronizedList(new ArrayList<String>());

	public static MemoryIdentityManager get() {
		return INSTANCE;
	}

	/** Loads the users file that the setting names, if any. */
	public void loadUsers(String fileName) throws IOException {
		if (fileName == null || fileName.isEmpty())
			return;
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(fileName)) {
			props.load(in);
		}
		for (String id : props.stringPropertyNames()) {
			String[] parts = props.getProperty(id).split(";", -1);
			DIFUserImpl user = new DIFUserImpl();
			user.setID(id);
			user.setPassword(parts[0]);
			user.setName(parts.length > 1 ? parts[1] : id);
			user.setEmail(parts.length > 2 ? parts[2] : null);
			if (parts.length > 3)
				for (String group : parts[3].split(","))
					if (!group.isBlank())
						user.getGroupIDs().add(group.trim());
			if (parts.length > 4)
				for (String attr : parts[4].split(","))
					if (attr.contains("="))
						user.setAttribute(attr.substring(0, attr.indexOf('=')).trim(), attr.substring(attr.indexOf('=') + 1).trim());
			users.put(id, user);
		}
	}

	public void addManagedAttribute(String attributeID) {
		if (!managedAttributes.contains(attributeID))
			managedAttributes.add(attributeID);
	}

	public List<String> getManagedAttributes() {
		return managedAttributes;
	}

	public void addUser(IDIFUser user) throws IdentityManagerException {
		if (users.containsKey(user.getID()))
			throw new IdentityManagerException("User " + user.getID() + " already exists");
		users.put(user.getID(), (DIFUserImpl) user);
	}

	public IDIFUser getUser(String userID) {
		return userID == null ? null : users.get(userID);
	}

	public boolean userExists(String userID) {
		return userID != null && users.containsKey(userID);
	}

	public boolean isIdentityValid(String userID, String password) {
		DIFUserImpl user = userID == null ? null : users.get(userID);
		return user != null && user.getPassword() != null && user.getPassword().equals(password);
	}

	public boolean isReadOnly() {
		return false;
	}

	public void addUserToGroup(String userID, String groupID) throws IdentityManagerException {
		DIFUserImpl user = users.get(userID);
		if (user == null)
			throw new IdentityManagerException("No user " + userID);
		user.getGroupIDs().add(groupID);
	}

	public IDIFSession getSession(String sessionID) {
		return sessions.computeIfAbsent(sessionID, DIFSessionImpl::new);
	}

	public DIFUserInSession logIn(String sessionID, String userID, String password) throws IdentityManagerException {
		if (!isIdentityValid(userID, password))
			throw new IdentityManagerException("Invalid user or password");
		DIFUserInSession user = new DIFUserInSession(users.get(userID), password);
		getSession(sessionID).setUser(user);
		return user;
	}

	/** Ends the session: its user and what it held are gone. */
	public void logOut(String sessionID) {
		sessions.remove(sessionID);
	}
}
