/* Stand-in for the DIF framework's registration action (the framework itself is not available). */
package pt.bratevex.dif.presentation.registration;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import pt.bratevex.dif.controller.security.managers.IIdentityManager;
import pt.bratevex.dif.controller.security.objects.DIFUserImpl;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.utils.RegistrationConfiguration;

/**
 * The registration of a new user: run at once, or kept in the {@link RegistrationPool} until confirmed. Running it
 * creates the user in the identity manager, with the user information as attributes, in the default profile of the
 * registration configuration.
 */
public class RegistrationAction implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String languageID;
	private final String username;
	private final String password;
	private final String fullName;
	private final String email;
	private final Map<String, String> userInformation = new LinkedHashMap<String, String>();
	private String id;
	private String followupStage;

	public RegistrationAction(String languageID, String username, String password, String fullName, String email) {
		this.languageID = languageID;
		this.username = username;
		this.password = password;
		this.fullName = fullName;
		this.email = email;
	}

	/** The id the pool keeps it under, once kept. */
	public String getId() { return id; }
	void setId(String id) { this.id = id; }
	public String getUsername() { return username; }
	public String getFollowupStage() { return followupStage; }
	public void setFollowupStage(String followupStage) { this.followupStage = followupStage; }
	public Map<String, String> getUserInformation() { return userInformation; }

	public void addUserInformation(String key, String value) {
		userInformation.put(key, value);
	}

	/** Creates the user. */
	public RegistrationAction doExecute() throws Exception {
		IIdentityManager identityManager = DIFIoCRegistry.getRegistry().getImplementation(IIdentityManager.class);
		if (identityManager.userExists(username))
			throw new IdentityManagerException("User " + username + " already exists");
		String profileID = RegistrationConfiguration.getInstance().getDefaultProfileID();
		DIFUserImpl user = new DIFUserImpl();
		user.setID(username);
		user.setPassword(password);
		user.setName(fullName);
		user.setEmail(email);
		user.setProfileID(profileID);
		if (languageID != null)
			user.setUserPreference("language", languageID);
		for (Map.Entry<String, String> info : userInformation.entrySet())
			user.setAttribute(info.getKey(), info.getValue());
		identityManager.addUser(user);
		if (profileID != null && !profileID.isEmpty())
			identityManager.addUserToGroup(username, profileID);
		return this;
	}
}
